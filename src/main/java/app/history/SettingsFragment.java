/*
 * Dialog for alarm settings that are kept in AlarmPreferences: push, vibration, the song (chosen
 * by the host through MusicSelectionListener), a first-play time and a not-play time. Each control
 * writes its preference as soon as it changes. onCreateView wires the listeners and then calls
 * loadSettings to fill the views. A set time fades in a clear button, and ButtonFadeListener
 * attaches the clear handler once the fade ends.
 */
package app.history;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.norvorio.food.R;

import app.alarm.AlarmScheduler;
import app.preferences.AlarmPreferences;

public class SettingsFragment extends DialogFragment {
    private TextView currentSongText;
    private CheckBox pushCheckBox;
    private CheckBox vibrateCheckBox;
    private LinearLayout firstPlayLayout;
    private LinearLayout notPlayLayout;
    private LinearLayout selectSongLayout;
    /**
     * notPlayText and firstPlayText are reset by the nested clear listeners through their settings
     * reference.
     */
    TextView notPlayText;
    TextView firstPlayText;
    private Button fixedFirstMealButton;
    private Button dontPlayTimeButton;
    private MusicSelectionListener listener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void openSongPicker() {
        listener.onSelectMusicRequested();
    }

    /**
     * An empty stored time leaves its text and clear button as the layout defines them; a
     * non-empty time is shown and its clear button faded in.
     */
    private void loadSettings() {
        boolean sendPush = AlarmPreferences.isPushEnabled(getActivity());
        boolean vibrateEnabled = AlarmPreferences.isVibrateEnabled(getActivity());
        String firstPlay = AlarmPreferences.getFirstPlayTime(getActivity());
        String notPlay = AlarmPreferences.getNotPlayTime(getActivity());
        String currentSong = AlarmPreferences.getCurrentSongName(getActivity());
        // The change listeners are already attached, so if this changes a checkbox its listener
        // writes back the value just read.
        pushCheckBox.setChecked(sendPush);
        vibrateCheckBox.setChecked(vibrateEnabled);
        currentSongText.setText(getResources().getString(R.string.s_settings_current_alarm_song, currentSong));
        if (!TextUtils.isEmpty(firstPlay)) {
            firstPlayText.setText(firstPlay);
            fadeInButton(fixedFirstMealButton);
        }
        if (!TextUtils.isEmpty(notPlay)) {
            notPlayText.setText(notPlay);
            fadeInButton(dontPlayTimeButton);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void saveNotPlayTime(String formattedTime) {
        AlarmPreferences.setNotPlayTime(getActivity(), formattedTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    /**
     * Alpha 0 to 1 over 400 ms with overshoot; ButtonFadeListener makes the button visible at
     * start and attaches its clear handler only at the end.
     */
    private void fadeInButton(Button bt) {
        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(bt, "alpha", 0f, 1f);
        fadeAnim.setInterpolator(new OvershootInterpolator());
        fadeAnim.addListener(new ButtonFadeListener(this, bt));
        fadeAnim.setDuration(400);
        fadeAnim.start();
    }

    /**
     * An empty string cancels the fixed alarm, while a "HH : mm" string schedules it. The
     * preference is stored in both cases.
     */
    private void saveFirstPlayTime(String formattedTime) {
        if (TextUtils.isEmpty(formattedTime)) {
            AlarmScheduler.cancelFixedAlarm(getActivity());
        } else {
            AlarmScheduler.scheduleFixedAlarm(getActivity(), formattedTime);
        }
        AlarmPreferences.setFirstPlayTime(getActivity(), formattedTime);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (MusicSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement MusicSelectionListener to make this work!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        selectSongLayout = view.findViewById(R.id.ll_select_alarm_song);
        currentSongText = view.findViewById(R.id.tv_current_alarm_song);
        pushCheckBox = view.findViewById(R.id.cb_settings_send_push);
        vibrateCheckBox = view.findViewById(R.id.cb_settings_vibrate);
        fixedFirstMealButton = view.findViewById(R.id.bt_deactivated_fixed_first_meal);
        dontPlayTimeButton = view.findViewById(R.id.bt_deactivated_dont_play_time);
        firstPlayLayout = view.findViewById(R.id.ll_time_to_first_play);
        notPlayLayout = view.findViewById(R.id.ll_time_not_to_play);
        firstPlayText = view.findViewById(R.id.tv_time_to_first_play);
        notPlayText = view.findViewById(R.id.tv_time_not_to_play);
        selectSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSongPicker();
            }
        });

        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmPreferences.setPushEnabled(getActivity(), isChecked);
            }
        });

        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmPreferences.setVibrateEnabled(getActivity(), isChecked);
            }
        });

        firstPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(firstPlayText, fixedFirstMealButton, true);
            }
        });
        notPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(notPlayText, dontPlayTimeButton, false);
            }
        });
        LinearLayout privacyLayout = view.findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the privacy link string resource with ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsFragment.this.getString(R.string.privacy_link))));
            }
        });
        loadSettings();
        return view;
    }

    /**
     * 24-hour picker preset to 08:00; hour 7 and minute 5 give "07 : 05". firstTime chooses
     * whether the first-play time (which also reschedules the fixed alarm) or the not-play time is
     * saved.
     */
    private void showTimePicker(final TextView toUpdate, final Button toFade, final boolean firstTime) {
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            int handled = 0;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the first onTimeSet call of this dialog is handled.
                if (handled == 0) {
                    handled++;
                    String hourStr = (hourOfDay < 10 ? ("0" + hourOfDay) : ("" + hourOfDay));
                    String minuteStr = (minute < 10 ? "0" + minute : "" + minute);
                    toUpdate.setText(hourStr + " : " + minuteStr);
                    if (firstTime) {
                        saveFirstPlayTime(hourStr + " : " + minuteStr);
                    } else {
                        saveNotPlayTime(hourStr + " : " + minuteStr);
                    }
                    fadeInButton(toFade);
                }
            }
        }, 8, 0, true).show();
    }

    private void hideButton(Button bt) {
        bt.setVisibility(View.GONE);
    }

    /**
     * Holds the fragment and button so the clear handler added at fade end can reach both.
     */
    private static class ButtonFadeListener implements Animator.AnimatorListener {
        final SettingsFragment settings;
        final Button button;

        ButtonFadeListener(SettingsFragment settings, Button button) {
            this.settings = settings;
            this.button = button;
        }


        @Override
        public void onAnimationEnd(Animator animation) {
            // The button id decides which clear handler is attached; any button other than the
            // fixed-first-meal one gets the not-play handler.
            if (button.getId() == R.id.bt_deactivated_fixed_first_meal) {
                button.setOnClickListener(new ClearFirstPlayListener(this));
            } else {
                button.setOnClickListener(new ClearNotPlayListener(this));
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Makes the button visible as the alpha animation begins so the fade can be seen.
            button.setVisibility(View.VISIBLE);
        }

        /**
         * Clearing stores an empty first-play time, cancels the fixed alarm, resets the text and
         * hides the button.
         */
        private static class ClearFirstPlayListener implements View.OnClickListener {
            final ButtonFadeListener fadeListener;

            ClearFirstPlayListener(ButtonFadeListener fadeListener) {
                this.fadeListener = fadeListener;
            }

            @Override
            public void onClick(View v) {
                AlarmPreferences.setFirstPlayTime(fadeListener.settings.getActivity(), "");
                AlarmScheduler.cancelFixedAlarm(fadeListener.settings.getActivity());
                fadeListener.settings.firstPlayText.setText(R.string.s_time_not_defined_yet);
                fadeListener.settings.hideButton(fadeListener.button);
            }
        }

        /**
         * Clears only the not-play preference and its text; no scheduler call is made for this
         * time.
         */
        private static class ClearNotPlayListener implements View.OnClickListener {
            final ButtonFadeListener fadeListener;

            ClearNotPlayListener(ButtonFadeListener fadeListener) {
                this.fadeListener = fadeListener;
            }

            @Override
            public void onClick(View v) {
                AlarmPreferences.setNotPlayTime(fadeListener.settings.getActivity(), "");

                fadeListener.settings.notPlayText.setText(R.string.s_time_not_defined_yet);
                fadeListener.settings.hideButton(fadeListener.button);
            }
        }
    }

    /**
     * The host activity implements this; onAttach requires it, and the song picker request is
     * forwarded to it.
     */
    public interface MusicSelectionListener {
        void onSelectMusicRequested();
    }
}
