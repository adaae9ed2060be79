/*
 * Shows today's meals from RegisterDao: the first and last meal times, the time since the last
 * meal and, when enabled, the next alarm. It also lets the user register a meal now, discard the
 * alarm or move the last meal's time. refreshDisplay does the central work. It reloads firstMeal
 * and lastMeal through loadTodayMeals, updates every view and arms a Handler that repeats it every
 * thirty seconds while the fragment is resumed. onPause stops that Handler. updateCurrentDateTime
 * sets currentMillis and currentDateTime, which scheduleAlarm and the edit dialog read, so it must
 * run before them. The host activity must implement MainFragmentListener, which supplies error
 * messages and confirmation dialogs.
 */
package app.history;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvorio.food.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.alarm.AlarmConstants;
import app.alarm.AlarmScheduler;
import app.animation.ViewAnimator;
import app.database.RegisterDao;
import app.preferences.AlarmPreferences;
import app.model.AlarmRecord;

public class MainFragment extends Fragment {

    /**
     * handler and refreshTask are set together in startRefreshTimer and cleared together in
     * stopRefreshTimer, so both being non-null means the periodic refresh is running.
     */
    private Handler handler = null;
    private Runnable refreshTask = null;

    private RelativeLayout mainLayout;
    private TextView flowedTimeText;
    private TextView lastMealText;
    private View lastMealEditView;
    private TextView nextAlarmTimeText;
    private TextView lastTimeText;
    private Activity activity;
    private RegisterDao mealStore;
    private View startView;
    private View discardView;
    /**
     * Start of the current minute in epoch millis, written only by updateCurrentDateTime.
     */
    private long currentMillis;
    /**
     * Current minute as "yyyy-MM-dd HH:mm"; the part before the space is the day key passed to
     * getByDay.
     */
    private String currentDateTime;
    private View alarmSignView;
    private View nextAlarmInfoView;
    /**
     * lastMeal and firstMeal are the last and first entries of today's list in getByDay order, and
     * both are null when today has no records.
     */
    private AlarmRecord lastMeal;
    private AlarmRecord firstMeal;
    private TimePickerDialog timePicker = null;
    private View sectionView;
    private MainFragmentListener listener;

    private void hideLastMealEdit() {
        ViewAnimator.fadeOut(lastMealEditView);
    }

    private void showLastMealEdit() {
        ViewAnimator.fadeIn(lastMealEditView);
    }

    private void showAlarmSign() {
        ViewAnimator.bounceIn(alarmSignView);
    }

    /**
     * Refreshes the clock first so the day key is today's, then caches the first and last record;
     * an empty list nulls both, which refreshDisplay treats as the default state.
     */
    private void loadTodayMeals() {
        updateCurrentDateTime();
        mealStore = new RegisterDao(activity);
        List<AlarmRecord> todayRecords = mealStore.getByDay(currentDateTime.split(" ")[0]);
        if (todayRecords.size() > 0) {
            firstMeal = todayRecords.get(0);
            lastMeal = todayRecords.get(todayRecords.size() - 1);
        } else {
            firstMeal = null;
            lastMeal = null;
        }
    }

    /**
     * Hides the sign and info and cancels both scheduled alarms; the alarm-enabled preference is
     * left unchanged here.
     */
    private void discardAlarm() {
        hideAlarmState(true);
        AlarmScheduler.cancelAlarm(activity);
        AlarmScheduler.cancelNotificationAlarm(activity);
    }

    /**
     * Opens a 24-hour picker preset to now; currentDate is captured when the dialog opens, so
     * "now" in the checks below is the opening minute, not the moment of confirmation.
     */
    private void editLastMealTime() {
        updateCurrentDateTime();
        GregorianCalendar currentDate = new GregorianCalendar();
        timePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            int handled = 0;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The handled counter lets only the first onTimeSet call of this dialog act.
                if (handled == 0) {
                    boolean shouldHaveSet = true;
                    // Verify last meal of today
                    mealStore = new RegisterDao(activity);
                    List<AlarmRecord> todayRecords = mealStore.getByDay(currentDateTime.split(" ")[0]);
                    // Assumes today has at least one record; the edit view is faded in only by
                    // refreshDisplay after meals were found.
                    AlarmRecord todayLastMeal = todayRecords.get(todayRecords.size() - 1);
                    AlarmRecord todaySecondLastMeal = (todayRecords.size() > 1) ? todayRecords.get(todayRecords.size() - 2) : null;

                    // Last meal hours
                    GregorianCalendar lastMealTime = new GregorianCalendar();
                    lastMealTime.setTimeInMillis(todayLastMeal.getStartedTime());

                    // Last meal limit hours
                    GregorianCalendar lastMealLimit = new GregorianCalendar();
                    lastMealLimit.setTimeInMillis(todayLastMeal.getStartedTime() + AlarmConstants.THREE_HOURS_MILLIS);

                    // Rejects times at or after the opening minute: opened at 14:30, both 14:30
                    // and 15:00 give error 2.
                    if (hourOfDay > currentDate.get(Calendar.HOUR_OF_DAY) ||
                            (hourOfDay == currentDate.get(Calendar.HOUR_OF_DAY) &&
                                    minute >= currentDate.get(Calendar.MINUTE))) {
                        shouldHaveSet = false;
                        listener.showErrorMessage(R.string.s_edit_error_2);
                    } else {
                        // A time at or before the last meal's hour and minute replaces that meal,
                        // but it must be strictly after the second-last meal. With meals at 09:00
                        // and 12:00, choosing 11:00 replaces the 12:00 record, while choosing
                        // 09:00 gives error 1.
                        if (hourOfDay < lastMealTime.get(Calendar.HOUR_OF_DAY) ||
                                (hourOfDay == lastMealTime.get(Calendar.HOUR_OF_DAY) &&
                                        minute <= lastMealTime.get(Calendar.MINUTE))) {
                            if (todaySecondLastMeal != null) {
                                GregorianCalendar preLastMealTime = new GregorianCalendar();
                                preLastMealTime.setTimeInMillis(todaySecondLastMeal.getStartedTime());
                                if (hourOfDay < preLastMealTime.get(Calendar.HOUR_OF_DAY) ||
                                        (hourOfDay == preLastMealTime.get(Calendar.HOUR_OF_DAY) &&
                                                minute <= preLastMealTime.get(Calendar.MINUTE))) {
                                    listener.showErrorMessage(R.string.s_edit_error_1);
                                    shouldHaveSet = false;
                                }
                            }
                            // Replace the last meal of today
                            if (shouldHaveSet) {
                                // The old last record is deleted and its alarm and notifications
                                // cancelled before saveAlarmTime adds the new one, so the new time
                                // becomes today's last meal.
                                new RegisterDao(activity).delete(todayLastMeal);
                                AlarmScheduler.cancelAlarm(activity);
                                AlarmScheduler.cancelNotification(activity);
                                AlarmScheduler.cancelNotificationAlarm(activity);
                            }
                        } else if (hourOfDay < lastMealLimit.get(Calendar.HOUR_OF_DAY) ||
                                (hourOfDay == lastMealLimit.get(Calendar.HOUR_OF_DAY) &&
                                        minute <= lastMealLimit.get(Calendar.MINUTE))) {
                            listener.showErrorMessage(R.string.s_edit_error_3);
                            shouldHaveSet = false;
                        }
                    }
                    // Builds the same zero-padded "yyyy-MM-dd HH:mm" string as
                    // updateCurrentDateTime, using today's date and the chosen time; for example,
                    // hour 9 and minute 5 give "09:05".
                    if (shouldHaveSet) {
                        int month = currentDate.get(Calendar.MONTH);
                        int day = currentDate.get(Calendar.DAY_OF_MONTH);
                        String monthStr = ((month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1)));
                        String dayStr = ((day) < 10 ? ("0" + (day)) : ("" + (day)));
                        String hourStr = (hourOfDay < 10 ? ("0" + hourOfDay) : ("" + hourOfDay));
                        String minStr = (minute < 10 ? "0" + minute : "" + minute);
                        String newLastMealDate = currentDate.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr;
                        currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        currentDate.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are cleared, so the stored millis are the start of the
                        // chosen minute.
                        currentDate.set(Calendar.SECOND, 0);
                        currentDate.set(Calendar.MILLISECOND, 0);
                        saveAlarmTime(newLastMealDate, currentDate.getTimeInMillis());
                    }
                    handled++;
                }
            }
        }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true);
        timePicker.show();
    }

    /**
     * Refreshes currentMillis and currentDateTime because scheduleAlarm reads them and they may be
     * up to a refresh interval old.
     */
    private void startAlarm() {
        AlarmPreferences.setAlarmEnabled(activity, false);
        updateCurrentDateTime();
        scheduleAlarm(false);
    }

    /**
     * showFlowedTime parses its argument, so the sample flowed-time string is parsed like
     * formatElapsedTime output.
     */
    private void showDefaultState() {
        hideLastMealEdit();
        if (alarmSignView.getVisibility() == View.VISIBLE) {
            hideAlarmState(true);
        }
        AlarmScheduler.cancelAlarm(activity);
        lastTimeText.setText(R.string.s_main_sample_last_time);
        lastMealText.setText(R.string.s_main_sample_last_time);
        showFlowedTime(getString(R.string.s_main_sample_flowed_time));
    }

    private void refreshState() {
        updateCurrentDateTime();
        refreshDisplay();
    }

    /**
     * Locks portrait unless startView's tag equals the tablet-mode string; a missing tag also
     * locks portrait.
     */
    private void lockPortraitForPhone() {
        if (startView.getTag() == null || !startView.getTag().equals(getResources().getString(R.string.s_tablet_mode))) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * refreshDisplay calls this on every pass, and the null guard keeps a second runnable from
     * being queued.
     */
    private void startRefreshTimer() {
        if (handler == null && refreshTask == null) {
            handler = new Handler();
            refreshTask = new Runnable() {
                public void run() {
                    // The nested refreshDisplay call reaches startRefreshTimer, which returns at
                    // its guard; the runnable then reposts itself.
                    refreshDisplay();
                    handler.postDelayed(this, AlarmConstants.THIRTY_SECONDS_MILLIS);
                }
            };
            handler.postDelayed(refreshTask, AlarmConstants.THIRTY_SECONDS_MILLIS);
        }
    }

    private void stopRefreshTimer() {
        if (handler != null && refreshTask != null) {
            // Both references are nulled after removal so the next startRefreshTimer builds a
            // fresh runnable.
            handler.removeCallbacks(refreshTask);
            handler = null;
            refreshTask = null;
        }
    }

    /**
     * Hides the next alarm info and then the alarm sign.
     *
     * @param animateBounce whether the alarm sign bounces out after the info is hidden
     */
    private void hideAlarmState(boolean animateBounce) {
        ViewAnimator.animateOut(animateBounce, alarmSignView, nextAlarmInfoView);
    }

    /**
     * Month is zero-based in Calendar, hence month + 1: month 2, day 7, 9:05 yield "-03-07 09:05"
     * after the year.
     */
    public void updateCurrentDateTime() {
        GregorianCalendar currentDateTime = new GregorianCalendar();
        // Seconds and milliseconds are cleared, so currentMillis is the start of the minute.
        currentDateTime.set(Calendar.SECOND, 0);
        currentDateTime.set(Calendar.MILLISECOND, 0);
        int month = currentDateTime.get(Calendar.MONTH);
        int day = currentDateTime.get(Calendar.DAY_OF_MONTH);
        int hour = currentDateTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentDateTime.get(Calendar.MINUTE);
        String monthStr = ((month + 1) < 10 ? ("0" + (month + 1)) : ("" + (month + 1)));
        String dayStr = ((day) < 10 ? ("0" + (day)) : ("" + (day)));
        String hourStr = (hour < 10 ? ("0" + hour) : ("" + hour));
        String minStr = (minute < 10 ? "0" + minute : "" + minute);
        currentMillis = currentDateTime.getTimeInMillis();
        this.currentDateTime = currentDateTime.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr;

    }

    public boolean isNextAlarmShown() {
        return nextAlarmInfoView.getVisibility() == View.VISIBLE;
    }


    public void toggleNextAlarmInfo() {
        ViewAnimator.animateIn(alarmSignView, nextAlarmInfoView);
    }

    /**
     * Synchronizes today's registered meals with the user interface.
     * Without meals the default state is shown. Otherwise the first and last meal,
     * the time flowed since the last meal and, if the alarm is enabled,
     * the next alarm are displayed.
     */
    public void refreshDisplay() {
        // Any exception falls back to the default state, including a flowed-time string that fails
        // to parse; the finally block restarts the timer on every path.
        try {
            loadTodayMeals();
            if (lastMeal != null && firstMeal != null) {
                // getStarted holds "date time"; index 1 is the "HH:mm" part, shown as for example
                // "08h : 30m".
                String firstTime = this.firstMeal.getStarted().split(" ")[1];
                String lastTime = this.lastMeal.getStarted().split(" ")[1];
                String flowedTime = formatElapsedTime(lastMeal.getStartedTime());
                // "02h : 15m" splits on ':' into "02h " and " 15m", and stripping spaces and the
                // unit letter gives 2 and 15.
                int hour = Integer.parseInt(flowedTime.split(":")[0].replace(" ", "").replace("h", ""));
                int min = Integer.parseInt(flowedTime.split(":")[1].replace(" ", "").replace("m", ""));
                if (hour >= 0 && min >= 0) {
                    showLastMealEdit();
                    String formattedTime = firstTime.split(":")[0] + "h : " + firstTime.split(":")[1] + "m";
                    lastTimeText.setText(formattedTime);
                    String formattedTime2 = lastTime.split(":")[0] + "h : " + lastTime.split(":")[1] + "m";
                    lastMealText.setText(formattedTime2);
                    showFlowedTime(flowedTime);
                    if (AlarmPreferences.isAlarmEnabled(activity)) {
                        // The sign bounces in only when it is not already visible, so repeated
                        // thirty-second refreshes do not replay the animation.
                        if (alarmSignView.getVisibility() != View.VISIBLE) {
                            if (AlarmScheduler.isNextMealDue(activity, lastMeal.getStartedTime())) {
                                showAlarmSign();
                            }
                        }
                        // showNextAlarm may itself turn the alarm off if the computed time has
                        // already passed.
                        showNextAlarm(lastMeal.getStartedTime());
                    } else if (alarmSignView.getVisibility() == View.VISIBLE) {
                        hideAlarmState(true);
                    }
                } else {
                    if (alarmSignView.getVisibility() == View.VISIBLE) {
                        hideAlarmState(true);
                    }
                    AlarmScheduler.cancelAlarm(activity);
                }
            } else {
                showDefaultState();
            }
        } catch (Exception e1) {
            showDefaultState();
        } finally {
            startRefreshTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshState ends in refreshDisplay, which restarts the timer that onPause stopped.
        refreshState();
    }

    public void hideAlarmSign(boolean shouldAnimate) {
        ViewAnimator.bounceOut(shouldAnimate, alarmSignView);
    }

    /**
     * Registers a meal at the current time, unless one is already registered.
     *
     * @param force If false and the last meal of today is less than three hours old,
     *              the listener is asked for confirmation first.
     */
    public void scheduleAlarm(final boolean force) {
        mealStore = new RegisterDao(activity);
        if (!mealStore.hasStarted(currentMillis)) {
            List<AlarmRecord> todayRecords = mealStore.getByDay(currentDateTime.split(" ")[0]);
            if (todayRecords.size() != 0 && (currentMillis - todayRecords.get(todayRecords.size() - 1).getStartedTime()) < AlarmConstants.THREE_HOURS_MILLIS && !force) {
                listener.showConfirmDialog(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        scheduleAlarm(true);
                    }
                });
            } else {
                saveAlarmTime(currentDateTime, currentMillis);
            }
        } else {
            Toast.makeText(activity, getResources().getText(R.string.s_modal_already_have), Toast.LENGTH_SHORT).show();
        }
    }

    private void setSectionTime(int hour, int min) {
        ViewAnimator.updateBackgroundColor(sectionView, hour, min);
    }

    /**
     * Expects the "HHh : MMm" shape; the parsed hours and minutes drive the section's background
     * color.
     */
    private void showFlowedTime(String flowedTime) {
        flowedTimeText.setText(flowedTime);
        int hour = Integer.parseInt(flowedTime.split(":")[0].replace(" ", "").replace("h", ""));
        int min = Integer.parseInt(flowedTime.split(":")[1].replace(" ", "").replace("m", ""));
        setSectionTime(hour, min);

    }

    /**
     * Shows next alarm.
     *
     * @param lastMealMillis Last meal executed.
     */
    public void showNextAlarm(long lastMealMillis) {
        if (AlarmPreferences.isAlarmEnabled(activity)) {
            GregorianCalendar nextAlarm = new GregorianCalendar();
            nextAlarm.setTimeInMillis(lastMealMillis);
            GregorianCalendar now = new GregorianCalendar();
            now.set(Calendar.SECOND, 0);
            long nextAlarmTime;
            if (AlarmPreferences.isCustomTimeEnabled(activity)) {
                nextAlarmTime = AlarmPreferences.getCustomTime(activity);

            } else {
                nextAlarmTime = lastMealMillis + AlarmConstants.THREE_HOURS_MILLIS;
            }
            Time t = new Time();
            t.set(nextAlarmTime);
            if (nextAlarmTime < now.getTimeInMillis()) {
                hideAlarmState(true);
                AlarmScheduler.cancelAlarm(activity);
                AlarmPreferences.setCustomTimeEnabled(activity, false);
                AlarmPreferences.setAlarmEnabled(activity, false);
                return;
            }
            String hourStr = (t.hour < 10 ? ("0" + t.hour) : ("" + t.hour));
            String minStr = (t.minute < 10 ? "0" + t.minute : "" + t.minute);
            String formattedNextAlarm = hourStr + " : " + minStr;
            nextAlarmTimeText.setText(formattedNextAlarm);
        } else {
            hideAlarmState(true);
            AlarmScheduler.cancelAlarm(activity);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (MainFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass() + " must implement MainFragmentListener to make this work!");
        }
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mainLayout = view.findViewById(R.id.rl_main);
        lastTimeText = view.findViewById(R.id.tv_main_text_last_time);
        flowedTimeText = view.findViewById(R.id.tv_main_text_flowed_time);
        nextAlarmTimeText = view.findViewById(R.id.tv_main_next_alarm_time);
        lastMealText = view.findViewById(R.id.tv_time_last_meal);
        lastMealEditView = view.findViewById(R.id.rl_main_edit_last_meal_time);
        alarmSignView = view.findViewById(R.id.alarm_sign);
        startView = view.findViewById(R.id.tv_main_start);
        discardView = view.findViewById(R.id.bt_discard_alarm);
        nextAlarmInfoView = view.findViewById(R.id.next_alarm_info_wrapper);
        sectionView = view.findViewById(R.id.rl_main_section_2);

        startView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAlarm();
            }
        });
        discardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                discardAlarm();
            }
        });
        lastMealEditView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editLastMealTime();
            }
        });

        alarmSignView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleNextAlarmInfo();
            }
        });
        // Must run after startView is assigned because it reads that view's tag.
        lockPortraitForPhone();
        return view;
    }

    /**
     * Seconds are truncated and hours wrap modulo 24. For example, 2h15m40s ago gives 135 minutes,
     * which becomes "02h : 15m", and 25 hours shows as "01h".
     */
    public String formatElapsedTime(long recordLong) {
        GregorianCalendar now = new GregorianCalendar();
        long nowMillis = now.getTimeInMillis();
        long ageMillis = (nowMillis - recordLong);
        long sec = ageMillis / 1000;
        long minutes = sec / 60;
        int min = (int) minutes % 60;
        int hour = (int) (minutes / 60) % 24;
        String hourStr = (hour < 10 ? ("0" + hour) : ("" + hour));
        String minStr = (min < 10 ? "0" + min : "" + min);
        return hourStr + "h : " + minStr + "m";
    }

    /**
     * Stops the timer, stores the record, cancels the pending alarm and reloads today's meals. It
     * schedules a new alarm only if the next meal is due, then refreshDisplay restarts the timer.
     */
    private void saveAlarmTime(String registerDateTime, long timeMillis) {
        stopRefreshTimer();
        mealStore = new RegisterDao(activity);
        mealStore.addRecord(registerDateTime, timeMillis);
        AlarmScheduler.cancelAlarm(activity);
        loadTodayMeals();
        if (AlarmScheduler.isNextMealDue(activity, timeMillis)) {
            AlarmScheduler.scheduleAlarm(activity, timeMillis, false);
        }
        refreshDisplay();
    }

    /**
     * The host activity implements this; onAttach requires it.
     */
    public interface MainFragmentListener {
        void showErrorMessage(int errorResourceStringId);

        void showConfirmDialog(DialogInterface.OnDismissListener onDismissListener);
    }
}
