/*
 * Robolectric tests for the alarm path. The three receivers decide whether to open AlarmActivity
 * or MainActivity, and BootReceiver hands off to SetAlarmService, which sets the alarms again.
 * AlarmActivity rings until it is touched and then stores a meal, snoozes or cancels. Each test
 * starts from Fixture.morning, so the wall clock reads 08:00 to 11:59 and stays within one minute,
 * which lets expected alarm times be built from minutesAgo. Results are read from shadows: the
 * next started activity or service, posted notifications, the vibrator, audio volume and the
 * alarms map keyed by receiver name.
 */
package com.norvorio.food;

import static com.norvorio.food.Fixture.HOUR;
import static com.norvorio.food.Fixture.MINUTE;
import static com.norvorio.food.Fixture.alarms;
import static com.norvorio.food.Fixture.idle;
import static com.norvorio.food.Fixture.meal;
import static com.norvorio.food.Fixture.minutesAgo;
import static com.norvorio.food.Fixture.records;
import static com.norvorio.food.Fixture.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvorio.food.activity.AlarmActivity;
import com.norvorio.food.activity.MainActivity;
import com.norvorio.food.broadcast.AlarmReceiver;
import com.norvorio.food.broadcast.BootReceiver;
import com.norvorio.food.broadcast.FixedAlarmReceiver;
import com.norvorio.food.broadcast.NotificationReceiver;
import com.norvorio.food.service.SetAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.alarm.AlarmConstants;
import app.preferences.AlarmPreferences;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Fixture.morning();
        app = RuntimeEnvironment.getApplication();
        // Gives every data source a known 100 ms duration and no preparation delay, so the player
        // started by the alarm screen can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private String started() {
        // Pops the next recorded activity start, so each call consumes one start; null means no
        // start is left.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mealAlarmOpensTheAlarmScreenOnlyBeforeTheNoPlayTime() {
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(AlarmActivity.class.getName(), started());

        // A no-play time of 07:00 is already past, because morning puts now between 08:00 and
        // 11:59, so the receiver must open nothing.
        AlarmPreferences.setNotPlayTime(app, "07 : 00");
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(started());
    }

    @Test
    public void fixedAlarmOpensTheAlarmScreenOnlyWithNoMealToday() {
        new FixedAlarmReceiver().onReceive(app, new Intent());
        assertEquals(AlarmActivity.class.getName(), started());

        // A meal 30 minutes ago still falls today under the morning clock, so the fixed alarm
        // stays silent.
        meal(app, minutesAgo(30));
        new FixedAlarmReceiver().onReceive(app, new Intent());
        assertNull(started());
    }

    @Test
    public void notificationBeforeTheAlarmOpensTheMainScreen() {
        new NotificationReceiver().onReceive(app, new Intent());
        // Finds the notification by its fixed id and then reads the component its tap intent
        // targets.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AlarmConstants.NOTIFICATION_ID);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootSetsTheAlarmsAgain() {
        AlarmPreferences.setFirstPlayTime(app, "07 : 30");
        AlarmPreferences.setAlarmEnabled(app, true);
        // A meal 30 minutes ago gives an expected meal alarm at that minute plus three hours.
        meal(app, minutesAgo(30));

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SetAlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built and driven by hand,
        // with flags 0 and startId 1.
        Robolectric.buildService(SetAlarmService.class, service).create().startCommand(0, 1);

        // The fixed alarm must repeat every day, and the meal alarm must sit three hours after the
        // 30-minute-old meal.
        assertEquals(AlarmConstants.ONE_DAY_MILLIS, alarms(app).get("FixedAlarmReceiver").interval);
        assertEquals(minutesAgo(30) + 3 * HOUR, alarms(app).get("AlarmReceiver").triggerAtTime);
    }

    private AlarmActivity ring() {
        AlarmActivity activity = Robolectric.setupActivity(AlarmActivity.class);
        // idle(0) runs tasks already posted to the main looper without moving the clock, so the
        // screen's startup work is done before any assertion.
        idle(0);
        return activity;
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    @Test
    public void alarmScreenRingsUntilTouchedAndIgnoresBack() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        AlarmActivity activity = ring();
        assertTrue(vibrating());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With no meal stored today, the title is the first-of-the-day text.
        assertEquals(activity.getString(R.string.s_alarm_title_first_time_of_the_day),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // Back must not close the ringing screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1, 1) is the touch that stops the vibration.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(vibrating());
    }

    @Test
    public void acceptStoresTheMealAndSetsTheNextAlarmThreeHoursOn() {
        // 200 minutes before 08:00 at the earliest is 04:40, still today, so the screen shows the
        // normal title.
        meal(app, minutesAgo(200));
        AlarmActivity activity = ring();
        assertEquals(activity.getString(R.string.s_alarm_title),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.bt_alarm_accept).performClick();
        // Index 1 is the new record, stored after the older meal, at the current minute.
        assertEquals(minutesAgo(0), stored(app).get(1).getStartedTime());
        assertEquals(minutesAgo(0) + 3 * HOUR, alarms(app).get("AlarmReceiver").triggerAtTime);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptWithAMealStoredThisMinuteGivesTheToast() {
        // A meal in the current minute makes accept a duplicate: nothing is added, and the toast
        // says a record already exists.
        meal(app, minutesAgo(0));
        ring().findViewById(R.id.bt_alarm_accept).performClick();
        assertEquals(1, records(app));
        assertEquals(app.getString(R.string.s_modal_already_have), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declineSnoozesTenMinutesAndEitherDiscardCancels() {
        meal(app, minutesAgo(200));
        // Runs the same decline-then-discard sequence once for each discard button.
        for (int discard : new int[] {R.id.bt_alarm_discard, R.id.bt_alarm_discard_2}) {
            ring().findViewById(R.id.bt_alarm_decline).performClick();
            // Decline sets the meal alarm ten minutes after the current minute and leaves the
            // alarm enabled.
            assertEquals(minutesAgo(0) + 10 * MINUTE, alarms(app).get("AlarmReceiver").triggerAtTime);
            assertTrue(AlarmPreferences.isAlarmEnabled(app));

            // The screen rings again and must show the discard button under test before it is
            // tapped.
            AlarmActivity activity = ring();
            assertEquals(View.VISIBLE, activity.findViewById(discard).getVisibility());
            activity.findViewById(discard).performClick();
            // Discard removes the meal alarm, turns the alarm off, closes the screen and stops the
            // vibration.
            assertNull(alarms(app).get("AlarmReceiver"));
            assertFalse(AlarmPreferences.isAlarmEnabled(app));
            assertTrue(activity.isFinishing());
            assertFalse(vibrating());
        }
    }
}
