/*
 * On a broadcast, looks up today's records by their "yyyy-MM-dd" date. It opens AlarmActivity only
 * when the alarm preference is disabled and today has no records, clearing the pending alarm
 * before the launch.
 */
package com.norvorio.food.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvorio.food.activity.AlarmActivity;

import app.database.RegisterDao;
import app.model.AlarmRecord;
import app.preferences.AlarmPreferences;
import app.util.SdkInitializer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FixedAlarmReceiver extends BroadcastReceiver {	
		
	public String getTodayDate() {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.SECOND, 0);
		int month0 = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Same padding as MainActivity.updateCurrentDate but without the time: month0 0 and day 9
		// give "yyyy-01-09", matching the date part of that format.
		String sMonth = ((month0 + 1) < 10 ? "0" : "") + (month0 + 1);
		String sDay = (day < 10 ? "0" : "") + day;	

		return calendar.get(Calendar.YEAR) 
				+ "-" + sMonth + "-" + sDay;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		RegisterDao store = new RegisterDao(context);
		String todayDate = getTodayDate();
		List<AlarmRecord> todayRecords = store.getByDay(todayDate);		
		if (!AlarmPreferences.isAlarmEnabled(context) &&
				todayRecords.size() == 0) {					
			SdkInitializer.clearPendingAlarm(context);			
			Intent activity = new Intent(context, AlarmActivity.class);
			// Needed because the activity is started from a receiver context rather than an
			// activity.
			activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			context.startActivity(activity);
		}						
	}
}
