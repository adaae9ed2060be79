/*
 * Drives SettingsActivity under Robolectric through its views and checks each change against
 * AlarmPreferences and the alarms Fixture reports. start() builds a fresh activity on every call,
 * so a second call shows whether the screen reads back what the first one stored.
 */
package com.norvorio.food;

import static com.norvorio.food.Fixture.alarms;
import static com.norvorio.food.Fixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvorio.food.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.alarm.AlarmConstants;
import app.preferences.AlarmPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity activity;

    private void start() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        idle(1);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pick(int row, int hour, int minute) {
        Fixture.pickTime(activity.findViewById(row), hour, minute);
    }

    @Test
    public void checkBoxesAreStoredAndShownAgain() {
        start();
        ((CheckBox) activity.findViewById(R.id.cb_settings_send_push)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.cb_settings_vibrate)).setChecked(false);
        // Unchecking is stored at once with no save step: the preference already reads false
        // before the activity is rebuilt.
        assertFalse(AlarmPreferences.isPushEnabled(activity));

        start();
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_settings_send_push)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_settings_vibrate)).isChecked());
    }

    @Test
    public void firstAlarmTimeIsStoredAndSetDailyUntilCleared() {
        start();
        // Picking 7 and 30 stores the zero-padded text and sets the FixedAlarmReceiver alarm to
        // repeat every day. The clear button later removes the text, the alarm and the shown time
        // together.
        pick(R.id.ll_time_to_first_play, 7, 30);
        assertEquals("07 : 30", AlarmPreferences.getFirstPlayTime(activity));
        assertEquals("07 : 30", shown(R.id.tv_time_to_first_play));
        assertEquals(AlarmConstants.ONE_DAY_MILLIS, alarms(activity).get("FixedAlarmReceiver").interval);

        start();
        assertEquals("07 : 30", shown(R.id.tv_time_to_first_play));
        activity.findViewById(R.id.bt_deactivated_fixed_first_meal).performClick();
        assertEquals("", AlarmPreferences.getFirstPlayTime(activity));
        assertNull(alarms(activity).get("FixedAlarmReceiver"));
        assertEquals(activity.getString(R.string.s_time_not_defined_yet), shown(R.id.tv_time_to_first_play));
    }

    @Test
    public void noPlayTimeIsStoredUntilCleared() {
        start();
        // Minutes under ten are padded too, so 22 and 5 become "22 : 05". Only the stored text and
        // the label are checked here, not any alarm.
        pick(R.id.ll_time_not_to_play, 22, 5);
        assertEquals("22 : 05", AlarmPreferences.getNotPlayTime(activity));

        activity.findViewById(R.id.bt_deactivated_dont_play_time).performClick();
        assertEquals("", AlarmPreferences.getNotPlayTime(activity));
        assertEquals(activity.getString(R.string.s_time_not_defined_yet), shown(R.id.tv_time_not_to_play));
    }

    @Test
    public void showsTheSongAndOpensThePrivacyPage() {
        start();
        // No song is chosen in this test, so the label formats "music_1" into its string.
        assertEquals(activity.getString(R.string.s_settings_current_alarm_song, "music_1"),
                shown(R.id.tv_current_alarm_song));

        activity.findViewById(R.id.privacy_layout).performClick();
        // The privacy row starts a view intent, not a screen of the app; getNextStartedActivity
        // returns that intent without launching anything.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_link), privacy.getDataString());
    }
}
