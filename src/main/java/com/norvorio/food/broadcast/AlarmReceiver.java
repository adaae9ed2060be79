/*
 * On an alarm broadcast, opens AlarmActivity only when AlarmScheduler.isBeforeTimeNow reports that
 * the scheduled time has arrived. The pending alarm is cleared through SdkInitializer first.
 */
package com.norvorio.food.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvorio.food.activity.AlarmActivity;

import app.alarm.AlarmScheduler;
import app.util.SdkInitializer;

public class AlarmReceiver extends BroadcastReceiver {		

	private void launchAlarmActivity(Context context) {
		SdkInitializer.clearPendingAlarm(context);	
		Intent intent = new Intent(context, AlarmActivity.class);
	    // The context here is not an activity, so starting an activity needs
	    // FLAG_ACTIVITY_NEW_TASK.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("3Food", "Alarm receiver getting called!");
		// checking if time has arrived
		if (AlarmScheduler.isBeforeTimeNow(context)) {			
			launchAlarmActivity(context);
		}
	}
	
}
