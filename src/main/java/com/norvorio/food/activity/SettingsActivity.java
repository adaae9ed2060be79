/*
 * Screen that hosts SettingsFragment in R.id.container under an action bar whose up arrow closes
 * it.
 */
package com.norvorio.food.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norvorio.food.R;

import app.history.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements SettingsFragment.MusicSelectionListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// getSupportActionBar is dereferenced directly, so the activity's theme must provide an
		// action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the system restores the fragment, so it is not added a second time.
		if(savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(R.id.container, SettingsFragment.newInstance()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow finishes instead of starting a parent screen, so control returns to
		// whichever screen opened this one.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Required by SettingsFragment.MusicSelectionListener; this host does nothing when music
	 * selection is requested.
	 */
	@Override
	public void onSelectMusicRequested()
	{
	}
}
