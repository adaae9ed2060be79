/*
 * Shared helpers for the Robolectric tests. morning pins the default time zone and the minute, and
 * minutesAgo and text build meal times the way AlarmRecord holds them. meal and stored write and
 * read rows through RegisterDao. alarms indexes the AlarmManager shadow by receiver, and pickTime
 * and idle drive dialogs and the main looper. Tests call morning in @Before before anything reads
 * the clock, because every other helper formats or compares times in the zone it sets.
 */
package com.norvorio.food;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import app.database.RegisterDao;
import app.model.AlarmRecord;

/** Test helper: a clock that reads 08:00 to 11:59, meals stored as the app stores them, and what the host records. */
final class Fixture {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE;

    private Fixture() {
    }

    /**
     * Sets a time zone where the wall clock now reads 08:00 to 11:59: a meal now has its alarm due the same day.
     * In a minute's last ten seconds it first waits for the next minute, so that a test stays within one minute.
     */
    static void morning() throws InterruptedException {
        long intoMinute = System.currentTimeMillis() % MINUTE;
        if (intoMinute > 50000) {
            Thread.sleep(MINUTE - intoMinute);
        }
        // The hour of day in UTC: for example 2 at 02:15 UTC.
        long utcHour = System.currentTimeMillis() / HOUR % 24;
        // Offsets -12 to 14 cover every UTC hour; with utcHour 2, the first match is offset 6,
        // which gives 08 local.
        for (int offset = -12; offset <= 14; offset++) {
            if (utcHour + offset >= 8 && utcHour + offset < 12) {
                // Etc/GMT names carry the opposite sign, so a zone six hours ahead of UTC is
                // Etc/GMT-6; positive offsets therefore get a minus. The default zone stays set
                // for the rest of the JVM.
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
                return;
            }
        }
    }

    /** The start of the minute that was minutesAgo before now. */
    static long minutesAgo(long minutesAgo) {
        long now = System.currentTimeMillis();
        // Example: at 10:07:42, minutesAgo(3) gives 10:04:00. Negative values give future minutes,
        // as with minutesAgo(-5) in MainScreenTest.
        return now - now % MINUTE - minutesAgo * MINUTE;
    }

    static String text(long millis) {
        // Same pattern as AlarmRecord.started, formatted in the default zone set by morning;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(millis);
    }

    static void meal(Context context, long millis) {
        // Stores through the app's own DAO, so the tests see rows exactly as the app writes them.
        new RegisterDao(context).addRecord(text(millis), millis);
    }

    static List<AlarmRecord> stored(Context context) {
        RegisterDao dao = new RegisterDao(context);
        List<AlarmRecord> records = dao.getAll();
        // Closes the DAO only after getAll has built the list.
        dao.close();
        return records;
    }

    static int records(Context context) {
        return stored(context).size();
    }

    /** The alarms set, by the simple name of the receiver they wake. */
    static Map<String, ScheduledAlarm> alarms(Context context) {
        Map<String, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keeps only the simple class name by deleting everything up to the last dot; a second
            // alarm for the same receiver replaces the first in the map.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .replaceAll(".*\\.", ""), alarm);
        }
        return alarms;
    }

    /** Taps the view that opens a time picker, and picks hour:minute. */
    static void pickTime(View opener, int hour, int minute) {
        opener.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of idling lets the picker's callback and any posted UI updates run before the
        // caller checks the result.
        idle(1);
    }

    static void idle(long seconds) {
        // Moves the main looper's clock forward by the given seconds and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
