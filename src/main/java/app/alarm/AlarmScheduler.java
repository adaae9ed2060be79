package app.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvorio.food.broadcast.AlarmReceiver;
import com.norvorio.food.broadcast.FixedAlarmReceiver;
import com.norvorio.food.broadcast.NotificationReceiver;

import app.preferences.AlarmPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Static helpers for the meal alarm, its early notification and the daily fixed alarm.
 */
public abstract class AlarmScheduler {

    // Schedule alarm to notify user for time to eat
    public static void scheduleAlarm(Context context, long nextTime, boolean verifyThreeHours) {

        // Cancels current alarm, if exists
        if (!verifyThreeHours) cancelAlarm(context);

        // Creates an Intent for the AlarmReceiver
        Intent intent = new Intent(context,AlarmReceiver.class);

        // Creates an PendingIntent from intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AlarmConstants.ALARM_ID, intent,0);

        // Gets alarm manager system service and schedules a RTC wake up
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);

        // Trigger alarm
        long timeToElapsed = (!verifyThreeHours) ? nextTime + AlarmConstants.THREE_HOURS_MILLIS : nextTime;
        // When verifyThreeHours is false, nextTime is the meal time and the alarm fires three
        // hours later. When true, nextTime is already the trigger time. The same PendingIntent
        // replaces any earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToElapsed, pendingIntent);

        // Save that alarm is active
        AlarmPreferences.setAlarmEnabled(context, true);

        // Call notification 10 minutes before alarm
        if (!AlarmPreferences.isNextAlarmTimeSet(context) && AlarmPreferences.isPushEnabled(context)) {
            // The early notification is set only when no next alarm time is stored and
            // notifications are enabled. Any earlier notification alarm is cancelled first.
            cancelNotificationAlarm(context);
            scheduleNotification(context, timeToElapsed);
        }
    }

    // Schedule notification
    public static void scheduleNotification(Context context, long nextTime) {

        // Cancel current notification
        cancelNotification(context);

        // Creates an Intent for the NotificationReceiver
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        // Creates an PendingIntent from intent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

        // Gets alarm manager system service and schedules a RTC wake up
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Fires ten minutes before nextTime, e.g. a 13:00 trigger notifies at 12:50. A moment
        // already past is delivered at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime - AlarmConstants.TEN_MINUTES_MILLIS, pendingIntent);
    }

    // Cancels current notification alarm
    public static void cancelNotificationAlarm(Context context) {

        // Cancels previous alarm, if exists
        Intent previousIntent = new Intent(context,NotificationReceiver.class);
        // Request code 0 and NotificationReceiver must match scheduleNotification, or this cancel
        // misses the alarm.
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context,0,previousIntent,0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(previousPendingIntent);
    }

    // Cancels current notification
    public static void cancelNotification(Context context) {

        // Cancels current notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Removes a notification already shown. The pending alarm that posts one is cancelled
        // separately.
        notificationManager.cancel(AlarmConstants.NOTIFICATION_ID);
    }

    // Schedule fixed alarm for one day interval
    public static void scheduleFixedAlarm(Context context, String fixedAlarmTime) {

        // Declare the variables
        int hour;
        int minute;
        Intent fixedAlarm;
        PendingIntent fixedAlarmPendingIntent;
        AlarmManager alarmManager;

        // Set hour and minute of fixed alarm
        hour = Integer.parseInt(fixedAlarmTime.split(":")[0].trim());
        // fixedAlarmTime must be hour:minute text. A missing colon or a non-numeric part throws.
        minute = Integer.parseInt(fixedAlarmTime.split(":")[1].trim());

        // Configure datetime of current calendar to fixed time to execute
        GregorianCalendar timeNowCalendar = new GregorianCalendar();
        GregorianCalendar fixedAlarmCalendar = new GregorianCalendar();
        fixedAlarmCalendar.set(Calendar.MINUTE, minute);
        fixedAlarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
        fixedAlarmCalendar.set(Calendar.SECOND, 0);

        // Set the fixed alarm to schedule
        if (fixedAlarmCalendar.getTimeInMillis() > timeNowCalendar.getTimeInMillis()) {
            // A time later today fires today. An equal or earlier time fires tomorrow, e.g. 08:00
            // set at 09:00 fires tomorrow at 08:00.
            timeNowCalendar.setTimeInMillis(fixedAlarmCalendar.getTimeInMillis());
        } else {
            fixedAlarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
            timeNowCalendar.setTimeInMillis(fixedAlarmCalendar.getTimeInMillis());
        }

        // Set fixed alarm to happen every 24 hours
        fixedAlarm = new Intent(context, FixedAlarmReceiver.class);
        fixedAlarmPendingIntent = PendingIntent.getBroadcast(context, AlarmConstants.FIXED_ALARM_ID, fixedAlarm, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps only one repeating fixed alarm. cancelFixedAlarm must use the
        // same request code and receiver.
        alarmManager.cancel(fixedAlarmPendingIntent);
        // Repeats every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeNowCalendar.getTimeInMillis(), AlarmConstants.ONE_DAY_MILLIS, fixedAlarmPendingIntent);
    }

    // Cancel fixed alarm
    public static void cancelFixedAlarm(Context context) {

        // Cancels previous alarm, if exists
        Intent fixedAlarm = new Intent(context, FixedAlarmReceiver.class);
        PendingIntent fixedAlarmPendingIntent = PendingIntent.getBroadcast(context, AlarmConstants.FIXED_ALARM_ID, fixedAlarm, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(fixedAlarmPendingIntent);
    }

    // Cancel alarm
    public static void cancelAlarm(Context context) {

        // Declare the variables
        AlarmManager alarmManager;
        Intent previousIntent;
        PendingIntent previousPendingIntent;

        // Cancels previous alarm, if exists
        previousIntent = new Intent(context,AlarmReceiver.class);
        previousPendingIntent = PendingIntent.getBroadcast(context,AlarmConstants.ALARM_ID,previousIntent,0);
        alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        // Request code ALARM_ID and AlarmReceiver must match scheduleAlarm for this cancel to
        // work.
        alarmManager.cancel(previousPendingIntent);

        // Cancels current notification
        cancelNotification(context);

        // Cancels current notification alarm
        cancelNotificationAlarm(context);

        // Save that alarm is not active and next alarm time is not set
        AlarmPreferences.setAlarmEnabled(context, false);
        AlarmPreferences.setNextAlarmTimeSet(context, false);
    }

    // Check if is before time now
    public static boolean isBeforeTimeNow(Context context) {

        // Declare the variables
        int notPlayHour;
        int notPlayMinute;

        // Get hour and minute of the not-play time
        String notPlayTime = AlarmPreferences.getNotPlayTime(context);
        // An empty not-play time means there is no limit, so this counts as before.
        if (notPlayTime.isEmpty()) return true;
        notPlayHour = Integer.parseInt(notPlayTime.split(":")[0].trim());
        notPlayMinute = Integer.parseInt(notPlayTime.split(":")[1].trim());

        // Set calendars
        GregorianCalendar timeNowCalendar = new GregorianCalendar();
        GregorianCalendar notPlayCalendar = new GregorianCalendar();
        notPlayCalendar.set(Calendar.MINUTE, notPlayMinute);
        // Only hour and minute change, so this compares against today's not-play time. An equal
        // time also counts as before.
        notPlayCalendar.set(Calendar.HOUR_OF_DAY, notPlayHour);

        // Verify if is before time now
        return !(timeNowCalendar.getTimeInMillis() > notPlayCalendar.getTimeInMillis());
    }

    // Check if is before time
    public static boolean isBeforeTime(Context context, GregorianCalendar calendarDue) {

        // Declare the variables
        int notPlayHour;
        int notPlayMinute;

        // Get hour and minute of the not-play time
        String notPlayTime = AlarmPreferences.getNotPlayTime(context);
        // An empty not-play time means there is no limit, so any due time passes.
        if (notPlayTime.isEmpty()) return true;
        notPlayHour = Integer.parseInt(notPlayTime.split(":")[0].trim());
        notPlayMinute = Integer.parseInt(notPlayTime.split(":")[1].trim());

        // Set calendars
        GregorianCalendar notPlayCalendar = new GregorianCalendar();
        notPlayCalendar.set(Calendar.MINUTE, notPlayMinute);
        // The not-play time is applied to today's date. A due time on any later day is always
        // after it and returns false.
        notPlayCalendar.set(Calendar.HOUR_OF_DAY, notPlayHour);

        // Verify if due time is not after the not-play time
        return !(calendarDue.getTimeInMillis() > notPlayCalendar.getTimeInMillis());
    }

    // Check if alarm is due still today
    public static boolean isNextMealDue(Context context, long timeBegin) {

        // Declare the variables
        long timeNextMeal;
        GregorianCalendar timeNowCalendar;
        GregorianCalendar calendarDue;

        // Set the time now
        timeNowCalendar = new GregorianCalendar();
        timeNowCalendar.set(Calendar.SECOND, 0);

        // Set interval next meal
        timeNextMeal = (AlarmPreferences.isNextAlarmTimeSet(context)) ? AlarmPreferences.getNextAlarmTime(context) :  timeBegin + AlarmConstants.THREE_HOURS_MILLIS;
        // A stored next alarm time takes priority. Otherwise the meal is due three hours after
        // timeBegin, e.g. 12:00 gives 15:00.
        calendarDue = new GregorianCalendar();
        // The meal is due only if that time is not already past, not after today's fixed time, and
        // on the same day of month as now.
        calendarDue.setTimeInMillis(timeNextMeal);

        // Verify alarm still time for today
        return (timeNextMeal >= timeNowCalendar.getTimeInMillis() && isBeforeTime(context, calendarDue)
                && calendarDue.get(Calendar.DAY_OF_MONTH) == timeNowCalendar.get(Calendar.DAY_OF_MONTH));
    }

}
