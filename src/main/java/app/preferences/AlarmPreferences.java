/*
 * Reads and writes the app's settings and alarm state in one private SharedPreferences file, each
 * public method mapping to one key with a fixed default. Every call takes a Context and opens the
 * file again through preferences, so callers need no setup and no instance, and the class has only
 * static members. Writes go through apply, which changes the in-memory values at once and writes
 * to disk in the background, so a read right after a write in the same process sees the new value.
 * Defaults differ: push and vibrate start on, the alarm and custom time start off, times start
 * empty and stored longs start at zero.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvorio.food.R;

/**
 * Static accessors for the stored settings and alarm state. Times are "HH : mm" text, "" when not
 * set.
 */
public abstract class AlarmPreferences {

    /**
     * Every key below lives in this file, so renaming it would leave all previously stored values
     * unread.
     */
    private static final String PREFERENCES_NAME = "alarm_preferences";

    private static final String KEY_ALARM_ENABLED = "alarm_enabled";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_VIBRATE_ENABLED = "vibrate_enabled";
    private static final String KEY_FIRST_PLAY_TIME = "first_play_time";
    private static final String KEY_NOT_PLAY_TIME = "not_play_time";
    private static final String KEY_NEXT_ALARM_TIME_SET = "next_alarm_time_set";
    private static final String KEY_NEXT_ALARM_TIME = "next_alarm_time";
    private static final String KEY_RATE_STATE = "rate_state";
    private static final String KEY_SOUND_DISABLED = "sound_disabled";
    private static final String KEY_BUTTONS_HIDDEN = "buttons_hidden";
    private static final String KEY_SNOOZE_UNTIL = "snooze_until";
    private static final String KEY_SNOOZE_ACTIVE = "snooze_active";
    private static final String KEY_ALARM_PAUSED = "alarm_paused";
    private static final String KEY_CUSTOM_TIME_ENABLED = "custom_time_enabled";
    private static final String KEY_CUSTOM_TIME = "custom_time";

    /**
     * MODE_PRIVATE keeps the file to this app, and the framework hands back one shared instance
     * per name, so looking it up on every call is cheap.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each write opens its own editor and applies it, so two setters called in a row are two
     * separate edits, not one combined change.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    // The meal alarm is on
    public static boolean isAlarmEnabled(Context context) {
        return preferences(context).getBoolean(KEY_ALARM_ENABLED, false);
    }

    public static void setAlarmEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_ALARM_ENABLED, enabled);
    }

    // Notification ten minutes before the alarm
    public static boolean isPushEnabled(Context context) {
        // Defaults to true, so the notification is on until the user turns it off.
        return preferences(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_PUSH_ENABLED, enabled);
    }

    public static boolean isVibrateEnabled(Context context) {
        return preferences(context).getBoolean(KEY_VIBRATE_ENABLED, true);
    }

    public static void setVibrateEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_VIBRATE_ENABLED, enabled);
    }

    // Time of the daily fixed alarm
    public static String getFirstPlayTime(Context context) {
        // An empty string means no fixed alarm was chosen; SetAlarmService checks for it with
        // TextUtils.isEmpty before scheduling anything.
        return preferences(context).getString(KEY_FIRST_PLAY_TIME, "");
    }

    public static void setFirstPlayTime(Context context, String time) {
        putString(context, KEY_FIRST_PLAY_TIME, time);
    }

    // Time after which no alarm plays
    public static String getNotPlayTime(Context context) {
        // Same text format and empty default as the first play time.
        return preferences(context).getString(KEY_NOT_PLAY_TIME, "");
    }

    public static void setNotPlayTime(Context context, String time) {
        putString(context, KEY_NOT_PLAY_TIME, time);
    }

    public static boolean isNextAlarmTimeSet(Context context) {
        return preferences(context).getBoolean(KEY_NEXT_ALARM_TIME_SET, false);
    }

    public static void setNextAlarmTimeSet(Context context, boolean set) {
        putBoolean(context, KEY_NEXT_ALARM_TIME_SET, set);
    }

    public static long getNextAlarmTime(Context context) {
        // Returns 0 when the key was never written; the separate next_alarm_time_set flag, not
        // this value, records whether a time was set.
        return preferences(context).getLong(KEY_NEXT_ALARM_TIME, 0);
    }

    // The alarm plays R.raw.music_1
    public static String getCurrentSongName(Context context) {
        // Not read from the file: it turns the fixed raw resource id into its entry name, so the
        // result changes only when that resource does.
        return context.getResources().getResourceEntryName(R.raw.music_1);
    }

    // 0 on first run, -1 once rated, else the day of month the prompt was last answered
    public static int getRateState(Context context) {
        // The default of 0 is what tells a first run apart from a stored day of month or -1.
        return preferences(context).getInt(KEY_RATE_STATE, 0);
    }

    public static void saveRateState(Context context, int state) {
        // Writes an int directly, because the putBoolean and putString helpers only cover those
        // two types.
        preferences(context).edit().putInt(KEY_RATE_STATE, state).apply();
    }

    public static boolean isSoundDisabled(Context context) {
        return preferences(context).getBoolean(KEY_SOUND_DISABLED, false);
    }

    public static boolean areButtonsHidden(Context context) {
        return preferences(context).getBoolean(KEY_BUTTONS_HIDDEN, false);
    }

    public static void setSnoozeUntil(Context context, long time) {
        // The long goes in through its own editor for the same reason.
        preferences(context).edit().putLong(KEY_SNOOZE_UNTIL, time).apply();
    }

    public static void setSnoozeActive(Context context, boolean active) {
        putBoolean(context, KEY_SNOOZE_ACTIVE, active);
    }

    public static void setAlarmPaused(Context context, boolean paused) {
        putBoolean(context, KEY_ALARM_PAUSED, paused);
    }

    public static boolean isCustomTimeEnabled(Context context) {
        return preferences(context).getBoolean(KEY_CUSTOM_TIME_ENABLED, false);
    }

    public static void setCustomTimeEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_CUSTOM_TIME_ENABLED, enabled);
    }

    public static long getCustomTime(Context context) {
        // Zero when no custom time was stored.
        return preferences(context).getLong(KEY_CUSTOM_TIME, 0);
    }
}
