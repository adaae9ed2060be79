/*
 * Rebuilds alarms from stored state: the daily fixed alarm from its saved time, then, if the meal
 * alarm is on, the next meal alarm from today's last record. All the work runs in one
 * onStartCommand call, after which the service stops itself.
 */
package com.norvorio.food.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norvorio.food.broadcast.FixedAlarmReceiver;

import app.alarm.AlarmScheduler;
import app.database.RegisterDao;
import app.model.AlarmRecord;
import app.preferences.AlarmPreferences;

import java.util.List;

/**
 * Started by BootReceiver: sets again the alarms the AlarmManager lost on reboot, then stops.
 */
public class SetAlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String firstPlayTime = AlarmPreferences.getFirstPlayTime(this);
        if (!TextUtils.isEmpty(firstPlayTime)) {
            AlarmScheduler.scheduleFixedAlarm(this, firstPlayTime);
        }

        if (AlarmPreferences.isAlarmEnabled(this)) {
            // Takes the day text from FixedAlarmReceiver, so this lookup uses the same idea of
            // "today" as that receiver.
            String today = new FixedAlarmReceiver().getTodayDate();
            List<AlarmRecord> todayRecords = new RegisterDao(this).getByDay(today);
            // With no meal stored today, no meal alarm is set.
            if (todayRecords.size() > 0) {
                // Treats the last element as the latest meal, which assumes getByDay returns the
                // day's records in time order.
                long lastMeal = todayRecords.get(todayRecords.size() - 1).getStartedTime();
                if (AlarmScheduler.isNextMealDue(this, lastMeal)) {
                    AlarmScheduler.scheduleAlarm(this, lastMeal, false);
                }
            }
        }

        // stopSelf with this startId stops only if no newer start request arrived, and
        // START_NOT_STICKY keeps the system from restarting the service after its process is
        // killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
