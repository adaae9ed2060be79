/*
 * Robolectric tests for MainActivity. They cover registering a meal with the start button and the
 * alarms and texts that follow, plus the confirm and error dialogs and editing the last meal's
 * time. They also cover the periodic refresh, the rate prompt, the menu on phone and tablet
 * widths, and removal of the meal notification. Fixture.morning pins the clock so that now, the
 * minutesAgo offsets and the three-hour alarm all fall on the same day and within one minute. Taps
 * idle the main looper for two seconds and dialog taps for one, so posted UI work has run before
 * the assertions read views, dialogs, toasts, records or alarms.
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
import static com.norvorio.food.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvorio.food.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import app.alarm.AlarmConstants;
import app.init.AppApplication;
import app.preferences.AlarmPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixture.morning();
    }

    private MainActivity start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Two seconds covers the work posted after a tap, such as the display refresh.
        idle(2);
    }

    private static void tapInDialog(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(1);
    }

    private static String hhmm(long millis) {
        String time = text(millis).split(" ")[1];
        // Example: 09:05 becomes 09h : 05m.
        return time.split(":")[0] + "h : " + time.split(":")[1] + "m";
    }

    @Test
    public void appStartsIntoMainScreenWithSampleTexts() {
        // Confirms that the test run uses the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        start();
        assertEquals(activity.getString(R.string.s_main_sample_last_time), shown(R.id.tv_main_text_last_time));
        assertEquals(activity.getString(R.string.s_main_sample_flowed_time), shown(R.id.tv_main_text_flowed_time));
    }

    @Test
    public void startRegistersMealSetsAlarmsAndShowsTimes() {
        start();
        tap(R.id.tv_main_start);

        long now = minutesAgo(0);
        assertEquals(1, records(activity));
        assertEquals(text(now), stored(activity).get(0).getStarted());
        // The meal alarm is three hours after the meal and the notification ten minutes before it,
        // so 2h 50m after now.
        assertEquals(now + 3 * HOUR, alarms(activity).get("AlarmReceiver").triggerAtTime);
        assertEquals(now + 3 * HOUR - 10 * MINUTE, alarms(activity).get("NotificationReceiver").triggerAtTime);
        assertTrue(AlarmPreferences.isAlarmEnabled(activity));
        assertEquals(hhmm(now), shown(R.id.tv_main_text_last_time));
        assertEquals(hhmm(now), shown(R.id.tv_time_last_meal));
        // The meal was stored this minute, so no time has passed yet.
        assertEquals("00h : 00m", shown(R.id.tv_main_text_flowed_time));
        // The next alarm time is shown without the letters: 12h : 15m is expected as 12 : 15.
        assertEquals(hhmm(now + 3 * HOUR).replace("h", "").replace("m", ""), shown(R.id.tv_main_next_alarm_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_sign).getVisibility());
    }

    @Test
    public void secondTapInTheSameMinuteGivesToastAndStoresNothing() {
        start();
        tap(R.id.tv_main_start);
        tap(R.id.tv_main_start);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The second tap may first ask for confirmation, since a meal now lies within three hours;
        // either way there must be one record and the duplicate toast.
        if (confirm != null) {
            tapInDialog(confirm, R.id.bt_dialog_yes);
        }

        assertEquals(1, records(activity));
        assertEquals(activity.getString(R.string.s_modal_already_have), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapWithinThreeHoursOfLastMealAsksFirst() {
        // A meal 60 minutes ago is inside the three-hour window, so the start button must ask
        // before storing.
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60));
        start();
        tap(R.id.tv_main_start);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.s_modal_atention_text),
                ((TextView) confirm.findViewById(R.id.tv_dialog_confirm_text)).getText().toString());
        // Nothing is stored until the user answers yes.
        assertEquals(1, records(activity));
        tapInDialog(confirm, R.id.bt_dialog_yes);
        assertEquals(2, records(activity));
    }

    private void pickTime(long millis) {
        GregorianCalendar time = new GregorianCalendar();
        // Converts to hour and minute in the zone set by morning, which is the only input the time
        // picker takes.
        time.setTimeInMillis(millis);
        Fixture.pickTime(activity.findViewById(R.id.rl_main_edit_last_meal_time),
                time.get(GregorianCalendar.HOUR_OF_DAY), time.get(GregorianCalendar.MINUTE));
    }

    private String errorShown() {
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) error.findViewById(R.id.tv_dialog_message_text)).getText().toString();
    }

    @Test
    public void editLastMealTimeReplacesItOrShowsTheError() {
        // The meals are 300 and 60 minutes ago, so the last meal's time can only move within those
        // bounds.
        meal(RuntimeEnvironment.getApplication(), minutesAgo(300));
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60));
        start();

        // Five minutes in the future, before the previous meal at 300, and 30 minutes ago are each
        // refused with their own message.
        pickTime(minutesAgo(-5));
        assertEquals(activity.getString(R.string.s_edit_error_2), errorShown());
        pickTime(minutesAgo(320));
        assertEquals(activity.getString(R.string.s_edit_error_1), errorShown());
        pickTime(minutesAgo(30));
        assertEquals(activity.getString(R.string.s_edit_error_3), errorShown());
        // Refused picks store nothing.
        assertEquals(2, records(activity));

        // 180 minutes ago lies between the previous meal and now, so it replaces the last meal's
        // time in place rather than adding a row.
        pickTime(minutesAgo(180));
        assertEquals(2, records(activity));
        assertEquals(minutesAgo(180), stored(activity).get(1).getStartedTime());
        assertEquals(hhmm(minutesAgo(180)), shown(R.id.tv_time_last_meal));
    }

    @Test
    public void discardCancelsTheAlarm() {
        start();
        tap(R.id.tv_main_start);
        assertFalse(alarms(activity).isEmpty());

        tap(R.id.bt_discard_alarm);
        // Discard leaves no alarm of any kind set.
        assertTrue(alarms(activity).isEmpty());
        assertFalse(AlarmPreferences.isAlarmEnabled(activity));
    }

    @Test
    public void alarmSignShowsNextAlarmInfoAndBackHidesIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tap(R.id.tv_main_start);
        // The second round repeats the check on a recreated activity, so the panel must start
        // hidden again.
        for (int round = 0; round < 2; round++) {
            View info = activity.findViewById(R.id.next_alarm_info_wrapper);
            assertEquals(View.GONE, info.getVisibility());

            tap(R.id.alarm_sign);
            assertEquals(View.VISIBLE, info.getVisibility());
            activity.onBackPressed();
            idle(2);
            assertEquals(View.GONE, info.getVisibility());
            // Back hides the panel instead of finishing.
            assertFalse(activity.isFinishing());
            activity = controller.recreate().get();
            idle(2);
        }
    }

    @Test
    public void displayRefreshesEveryThirtySecondsAndTurnsRedPastThreeHours() {
        start();
        View section = activity.findViewById(R.id.rl_main_section_2);
        // The section's tag is its colour state, green with no meal.
        assertEquals("green", section.getTag());

        // The meal is stored behind the screen's back, so only the refresh can show it.
        meal(activity, minutesAgo(185));
        // 31 seconds passes one 30-second refresh. 185 minutes reads 03h : 05m, past three hours,
        // so the tag turns red.
        idle(31);
        assertEquals("03h : 05m", shown(R.id.tv_main_text_flowed_time));
        assertEquals("red", section.getTag());
    }

    @Test
    public void ratePromptWaitsForAnotherDayWithHistory() {
        int today = new GregorianCalendar().get(GregorianCalendar.DAY_OF_MONTH);
        start();
        // On first run the state becomes today's day of month and no prompt is shown.
        assertEquals(today, AlarmPreferences.getRateState(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        meal(activity, minutesAgo(60));
        // Stores a day other than today, 2 on the 1st and 1 otherwise, so the prompt counts as
        // answered on another day; with a meal in history, the next launch shows it.
        AlarmPreferences.saveRateState(activity, today == 1 ? 2 : 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        tapInDialog(rate, R.id.bt_rate_decline);
        // Declining records today again, which holds the prompt back for the rest of the day.
        assertEquals(today, AlarmPreferences.getRateState(activity));

        AlarmPreferences.saveRateState(activity, today == 1 ? 2 : 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        tapInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.bt_rate);
        assertEquals("market://details?id=com.norvorio.food",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Rating opens the store page for the app and sets the state to -1, the rated value.
        assertEquals(-1, AlarmPreferences.getRateState(activity));
    }

    @Test
    public void menuOpensHistoryAndSettingsScreensOnAPhone() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_history);
        assertEquals("com.norvorio.food.activity.HistoryActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("com.norvorio.food.activity.SettingsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void menuShowsHistoryAndSettingsAsDialogsOnATablet() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_history);
        idle(1);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("history_dialog"))
                .getDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle(1);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog"))
                .getDialog().isShowing());
        // On the tablet layout no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuClearDeletesEveryDayButToday() {
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60));
        // 40 days ago is another day and is removed; only the meal from today is kept.
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60 * 24 * 40));
        start();
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        tapInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.bt_dialog_yes);

        assertEquals(1, records(activity));
        assertEquals(minutesAgo(60), stored(activity).get(0).getStartedTime());
        assertEquals(activity.getString(R.string.s_history_erased), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingTheMainScreenRemovesTheMealNotification() {
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class);
        // Posts a notification under the app's id so that its removal can be observed.
        manager.notify(AlarmConstants.NOTIFICATION_ID, new android.app.Notification());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(manager).size());

        manager.notify(AlarmConstants.NOTIFICATION_ID, new android.app.Notification());
        // A new intent to the running screen must clear a notification posted after launch too.
        controller.newIntent(new android.content.Intent());
        assertEquals(0, shadowOf(manager).size());
    }
}
