/*
 * Posts a reminder notification that opens MainActivity when tapped. With no stored first play
 * time it always posts. Otherwise it posts only while the current time is before today's first
 * play time plus AlarmConstants.TEN_MINUTES_MILLIS.
 */
package com.norvorio.food.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.norvorio.food.R;
import com.norvorio.food.activity.MainActivity;

import app.alarm.AlarmConstants;
import app.preferences.AlarmPreferences;

import java.util.GregorianCalendar;

public class NotificationReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {		
		final String firstPlayTime = AlarmPreferences.getFirstPlayTime(context);
		GregorianCalendar cal = new GregorianCalendar();
		if (TextUtils.isEmpty(firstPlayTime)) {
			showNotification(context);
		} else { 							
			// Expects an "H:M" string: "08:30" splits into hour 8 and minute 30 after trimming. A
			// string without a colon or with non-numeric parts makes this throw.
			int hour = Integer.parseInt(firstPlayTime
							.split(":")[0].trim());
			int minute = Integer.parseInt(firstPlayTime
					.split(":")[1].trim());
			// Starts from now, so the seconds and milliseconds of the current time remain; only
			// the hour and minute are replaced, giving today's date at the stored time.
			GregorianCalendar alarmtime = new GregorianCalendar();
			alarmtime.set(GregorianCalendar.MINUTE, minute);
			alarmtime.set(GregorianCalendar.HOUR_OF_DAY, hour);			
			
			// Rearranged, this is now < alarmtime + TEN_MINUTES_MILLIS. With "08:30", the
			// notification appears at any earlier time of the day and for that margin after 08:30,
			// and not later.
			if ((cal.getTimeInMillis() - AlarmConstants.TEN_MINUTES_MILLIS) 
					< alarmtime.getTimeInMillis()) {						
				showNotification(context);
			}
		}
					
	}
	
	private void showNotification(Context context) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
		        R.drawable.ic_launcher);
	
		PendingIntent contentIntent;
		Intent intent = new Intent(context, MainActivity.class);
		// Taps open MainActivity, whose onNewIntent and onResume cancel the notification again
		// through AlarmScheduler.
		contentIntent = PendingIntent.getActivity(context, 561561,
				intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		Notification notification = builder.setSmallIcon(R.drawable.ic_stat_icon_notification)
		        .setLargeIcon(icon)
		        .setContentTitle(context.getResources().			
		        		getString(R.string.s_notification_title))
		        .setContentText(context.getResources().
		        		getString(R.string.s_notification_message))
		        .setVibrate(new long[]{300, 500})
		        .setContentIntent(contentIntent)
		        .build();
		        

		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(
						Context.NOTIFICATION_SERVICE);

		// unique id for a notification
		mNotificationManager.notify(AlarmConstants.NOTIFICATION_ID, notification);
	}
}
