/*
 * Full-screen alarm screen that wakes the device and shows over the lock screen. It vibrates in a
 * loop, plays a looping sound at maximum music volume unless sound is disabled in preferences, and
 * pulses three buttons. Accept stores the current minute through RegisterDao and, if that
 * succeeds, disables the alarm and may schedule the next one three hours on; decline snoozes for
 * ten minutes; discard disables and cancels the alarm. Each button first stops sound and vibration
 * and then finishes the activity. The alarm time fields are shared state that updateAlarmTime
 * refreshes before each use, and onPause puts back the music volume saved when playback began.
 */
package com.norvorio.food.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorio.food.R;

import app.alarm.AlarmConstants;
import app.alarm.AlarmScheduler;
import app.preferences.AlarmPreferences;
import app.util.SdkInitializer;
import app.database.RegisterDao;
import app.model.AlarmRecord;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmActivity extends Activity
{
	/**
	 * Built by updateAlarmTime as the year, zero-padded month and day, a space, then zero-padded
	 * hour and minute, such as a time part of "07:04".
	 */
	private String alarmTimeString;
	/**
	 * Epoch milliseconds at the start of the current minute, set together with alarmTimeString.
	 */
	private long alarmTimeMillis;
	private RegisterDao registerDao;
	private Vibrator vibrator;
	private View acceptButton, discardButton, declineButton;
	private TextView titleView;
	/**
	 * Read once in onCreate; soundDisabled also decides whether stopAlarmSound touches the player.
	 */
	private boolean soundDisabled, buttonsHidden;

	// -1 until the volume has been saved in onPrepared
	private int originalVolume = -1;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Created in startButtonAnimations and cancelled in onDestroy, which expects all three to be
	 * non-null.
	 */
	private AnimatorSet scaleDown, scaleDown2, scaleDown3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Shows the activity above the keyguard and turns the screen on, so the alarm is visible
		// on a locked, sleeping device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_alarm);

		lockOrientation();
		hideSystemUi();

		soundDisabled = AlarmPreferences.isSoundDisabled(this);
		buttonsHidden = AlarmPreferences.areButtonsHidden(this);
		titleView = findViewById(R.id.tv_title);
		acceptButton = findViewById(R.id.bt_alarm_accept);
		declineButton = findViewById(R.id.bt_alarm_decline);
		discardButton = findViewById(R.id.bt_alarm_discard);

		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				stopAlarmSound();
				updateAlarmTime();
				// Kept in the field; a new DAO is made on every accept tap.
				registerDao = new RegisterDao(AlarmActivity.this);
				// A false result means the minute is already stored; the activity still finishes
				// after the toast.
				boolean success = registerDao.addRecord(alarmTimeString, alarmTimeMillis);
				if(!success)
					Toast.makeText(AlarmActivity.this, getResources().getText(R.string.s_modal_already_have), Toast.LENGTH_SHORT).show();
				else
				{
					// The alarm is turned off only when a new record was stored.
					AlarmPreferences.setAlarmEnabled(AlarmActivity.this, false);
					// The next alarm is three hours after the current minute.
					scheduleSnooze(AlarmConstants.THREE_HOURS_MILLIS);
				}
				finish();
			}
		});
		declineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				stopAlarmSound();
				AlarmPreferences.setAlarmEnabled(AlarmActivity.this, true);
				// Snooze-until counts from the exact current time, while scheduleSnooze counts
				// from the start of the minute, so the two can differ by up to 59,999 ms.
				AlarmPreferences.setSnoozeUntil(AlarmActivity.this, System.currentTimeMillis() + AlarmConstants.TEN_MINUTES_MILLIS);

				// Nothing is scheduled unless AlarmScheduler.isNextMealDue returns true.
				scheduleSnooze(AlarmConstants.TEN_MINUTES_MILLIS);
				finish();
			}
		});
		// One listener serves both discard buttons.
		View.OnClickListener discardAction = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				stopAlarmSound();
				AlarmPreferences.setAlarmEnabled(AlarmActivity.this, false);
				AlarmPreferences.setSnoozeActive(AlarmActivity.this, false);
				AlarmScheduler.cancelAlarm(AlarmActivity.this);
				finish();
			}
		};
		discardButton.setOnClickListener(discardAction);
		findViewById(R.id.bt_alarm_discard_2).setOnClickListener(discardAction);

		SdkInitializer.initialize();
		AlarmScheduler.cancelNotification(this);

		// updateTitle must run after setContentView because it may hide the second discard button;
		// startAlarm starts the vibration and sound that every button later stops.
		showActionButtons();
		updateTitle();
		startAlarm();
		startButtonAnimations();
	}

	/**
	 * Swallowing Back leaves the buttons as the only way to close the alarm.
	 */
	@Override
	public void onBackPressed()
	{
		//Do nothing
	}

	private void hideSystemUi()
	{
		// Sticky immersive mode lets the bars reappear briefly on an edge swipe and hide again by
		// themselves.
		findViewById(R.id.alarm_container).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //Hides navigation bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN //Hides status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void lockOrientation()
	{
		// Reads a boolean resource to tell tablets from phones.
		if(getResources().getBoolean(R.bool.is_tablet))
		{
			//Tablets keep the current screen orientation
			boolean isPortrait = getResources().getConfiguration().orientation == Configuration
					.ORIENTATION_PORTRAIT;
			setRequestedOrientation(isPortrait
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			//Phones are held in portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void startAlarm()
	{
		//Starts vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		//0 ms idle, 200 ms vibration, 500 ms idle, 1000 ms vibration, loop...
		vibrator.vibrate(new long[]{0, 200, 500, 1000}, 0);

		//Starts sound if not disabled in the preferences
		if(!soundDisabled)
		{
			//Loads the alarm sound
			AssetFileDescriptor song_descriptor
					= getResources().openRawResourceFd(R.raw.music_1);

			mediaPlayer = new MediaPlayer();
			mediaPlayer.release();
			// create returns an already prepared player; reset puts it back in the idle state that
			// setDataSource requires.
			mediaPlayer = MediaPlayer.create(this, R.raw.music_1);
			mediaPlayer.reset();
			try
			{
				mediaPlayer.setDataSource(song_descriptor.getFileDescriptor(),
						song_descriptor.getStartOffset(), song_descriptor.getLength());
				song_descriptor.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			// Looping keeps the sound going until stopAlarmSound runs.
			mediaPlayer.setLooping(true);

			// Saving the volume here makes originalVolume non-negative, which is what lets onPause
			// restore it.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer player)
				{
					AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					audio.setStreamVolume(AudioManager.STREAM_MUSIC,
							audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							AudioManager.FLAG_PLAY_SOUND);
					player.setVolume(1.0f, 1.0f);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.start();
				}
			});

			// Returns at once; playback starts only in onPrepared.
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Splitting on the space keeps only the date part; no records for today gives the
	 * first-of-the-day title and hides the second discard button.
	 */
	private void updateTitle()
	{
		updateAlarmTime();
		RegisterDao registerDao = new RegisterDao(this);
		List<AlarmRecord> elements = registerDao.getByDay(alarmTimeString.split(" ")[0]);
		if(elements == null || elements.size() == 0)
		{
			titleView.setText(R.string.s_alarm_title_first_time_of_the_day);
			findViewById(R.id.bt_alarm_discard_2).setVisibility(View.GONE);
		}
		else
			titleView.setText(R.string.s_alarm_title);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping here covers the case where the activity is destroyed without a button tap.
		stopAlarmSound();
		scaleDown.cancel();
		scaleDown2.cancel();
		scaleDown3.cancel();
	}

	/**
	 * Reads the clock afresh on each call, so the accept, snooze and title paths each see the
	 * minute at which they run.
	 */
	private void updateAlarmTime()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		// Seconds and milliseconds are cleared, so alarmTimeMillis is the start of the minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Calendar.MONTH counts from 0, so January becomes 1 before padding.
		month++;
		String monthStr = ((month < 10) ? "0" : "") + month;
		String dayStr = ((day < 10) ? "0" : "") + day;

		// Values below 10 get a leading zero, so hour 7 and minute 4 give "07" and "04".
		String hourStr = ((hour < 10) ? "0" : "") + hour;
		String minuteStr = ((minute < 10) ? "0" : "") + minute;

		this.alarmTimeString = calendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr
				+ " " + hourStr + ":" + minuteStr;

		this.alarmTimeMillis = calendar.getTimeInMillis();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stays -1 when sound is disabled or playback never got prepared, and then the volume is
		// left alone; flag 0 shows no volume UI.
		if(originalVolume >= 0)
		{
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
					0);
		}

		// The paused flag is set only when the button labels are shown.
		if(!buttonsHidden)
			AlarmPreferences.setAlarmPaused(this, true);
	}

	/**
	 * A touch not consumed by a child view silences the alarm but leaves the screen open.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		stopAlarmSound();
		return super.onTouchEvent(ev);
	}

	/**
	 * Clearing mediaPlayer makes a later call, such as the one in onDestroy after a button tap,
	 * skip stop and release.
	 */
	private void stopAlarmSound()
	{
		if(vibrator != null)
			vibrator.cancel();

		if(!soundDisabled && mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void showActionButtons()
	{
		// Labels start hidden in the layout and are shown only when preferences allow.
		if(!buttonsHidden)
		{
			findViewById(R.id.tv_alarm_accept).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_alarm_discard).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_alarm_decline).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts from the start of the current minute: at 07:04:37 with ten minutes, alarmTimeMillis
	 * is 07:04:00 and the alarm is set for 07:14:00.
	 */
	private void scheduleSnooze(long time)
	{
		updateAlarmTime();
		if(AlarmScheduler.isNextMealDue(this, alarmTimeMillis))
			AlarmScheduler.scheduleAlarm(this, alarmTimeMillis + time, true);
	}

	/**
	 * Each AnimatorSet's 600 ms duration applies to both of its scale animators, and
	 * OvershootInterpolator carries the scale a little past 0.8 before it settles.
	 */
	private void startButtonAnimations()
	{
		ValueAnimator acceptAnimationScaleX =
				ObjectAnimator.ofFloat(acceptButton, "scaleX", 1f, 0.8f);
		ValueAnimator acceptAnimationScaleY =
				ObjectAnimator.ofFloat(acceptButton, "scaleY", 1f, 0.8f);
		acceptAnimationScaleX.setRepeatMode(ValueAnimator.REVERSE);
		acceptAnimationScaleY.setRepeatMode(ValueAnimator.REVERSE);
		// INFINITE repeats forever; with REVERSE each button scales 1 to 0.8 and back every 1,200 ms.
		acceptAnimationScaleX.setRepeatCount(ValueAnimator.INFINITE);
		acceptAnimationScaleY.setRepeatCount(ValueAnimator.INFINITE);
		scaleDown = new AnimatorSet();
		scaleDown.setDuration(600);
		scaleDown.setInterpolator(new OvershootInterpolator());
		scaleDown.playTogether(acceptAnimationScaleX, acceptAnimationScaleY);
		scaleDown.start();

		ValueAnimator declineAnimationScaleX =
				ObjectAnimator.ofFloat(declineButton, "scaleX", 1f, 0.8f);
		ValueAnimator declineAnimationScaleY =
				ObjectAnimator.ofFloat(declineButton, "scaleY", 1f, 0.8f);
		declineAnimationScaleX.setRepeatMode(ValueAnimator.REVERSE);
		declineAnimationScaleY.setRepeatMode(ValueAnimator.REVERSE);
		declineAnimationScaleX.setRepeatCount(ValueAnimator.INFINITE);
		declineAnimationScaleY.setRepeatCount(ValueAnimator.INFINITE);
		scaleDown2 = new AnimatorSet();
		scaleDown2.setDuration(600);
		scaleDown2.setInterpolator(new OvershootInterpolator());
		scaleDown2.playTogether(declineAnimationScaleX, declineAnimationScaleY);
		scaleDown2.start();

		ValueAnimator discardAnimationScaleX =
				ObjectAnimator.ofFloat(discardButton, "scaleX", 1f, 0.8f);
		ValueAnimator discardAnimationScaleY =
				ObjectAnimator.ofFloat(discardButton, "scaleY", 1f, 0.8f);
		discardAnimationScaleX.setRepeatMode(ValueAnimator.REVERSE);
		discardAnimationScaleY.setRepeatMode(ValueAnimator.REVERSE);
		discardAnimationScaleX.setRepeatCount(ValueAnimator.INFINITE);
		discardAnimationScaleY.setRepeatCount(ValueAnimator.INFINITE);
		scaleDown3 = new AnimatorSet();
		scaleDown3.setDuration(600);
		scaleDown3.setInterpolator(new OvershootInterpolator());
		scaleDown3.playTogether(discardAnimationScaleX, discardAnimationScaleY);
		scaleDown3.start();
	}
}
