/*
 * Hosts the history list in a HistoryFragment and offers a clear action that, once confirmed,
 * deletes every record not dated today and reloads the list. The fragment is added on first
 * creation and looked up again after recreation, so historyFragment refers to the live instance.
 * Back also calls AdHelper.handleBackPressed after the default handling.
 */
package com.norvorio.food.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvorio.food.R;
import com.norvorio.food.caramel.AdHelper;

import app.database.RegisterDao;
import app.history.HistoryFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HistoryActivity extends AppCompatActivity
{
	public static final String KEY_YEAR = "year", KEY_MONTH = "month", KEY_DAY = "day", KEY_REGISTER = "register";

	private HistoryFragment historyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the fragment manager has already restored the fragment; adding another
		// would put two in the container.
		if(savedInstanceState == null)
		{
			historyFragment = HistoryFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commit();
		}
		else
			historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Keeps only rows whose date matches todayDateString, then closes the DAO it opened.
	 */
	private void saveTodayHistory()
	{
		RegisterDao registerDao = new RegisterDao(this);
		registerDao.deleteExceptDate(todayDateString());
		registerDao.close();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		AdHelper.handleBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == R.id.action_clear)
		{
			showTrashDialog();
			return true;
		}
		if(id == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the date zero-padded as year, month and day joined by dashes, the same form as the
	 * date part of AlarmActivity's alarm string; the month gets 1 added because Calendar counts
	 * from 0.
	 */
	public String todayDateString()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.SECOND, 0);

		String monthStr = ((calendar.get(Calendar.MONTH) + 1 < 10) ? "0" : "") + (calendar.get(Calendar.MONTH) + 1);
		String dayStr = ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? "0" : "") + calendar.get(Calendar.DAY_OF_MONTH);

		return calendar.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;
	}

	public void showTrashDialog()
	{
		// Created before its view so the button listeners can dismiss it through this final
		// reference.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null, false);
		((TextView) view.findViewById(R.id.tv_dialog_confirm_text)).setText(R.string.s_dialog_trash_history);
		view.findViewById(R.id.bt_dialog_no).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.bt_dialog_yes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Deleting before loadList lets the reloaded list reflect the deletion.
				saveTodayHistory();
				historyFragment.loadList();
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
	}
}
