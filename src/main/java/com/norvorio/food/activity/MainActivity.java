/*
 * Main screen of the app. It hosts MainFragment in R.id.container and routes the options menu to
 * history, settings and a confirmation for clearing history. History and settings open as separate
 * activities on phones, and as dialog fragments when the is_tablet resource is true. On every
 * resume it refreshes the cached date fields, may show a rate prompt whose progress is kept in
 * AlarmPreferences, and cancels the alarm notification. It also acts as MainFragment's listener,
 * showing confirmation and error dialogs for it, and hands back presses to the fragment while the
 * fragment shows next-alarm info.
 */
package com.norvorio.food.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvorio.food.R;
import com.norvorio.food.caramel.AdHelper;

import app.alarm.AlarmScheduler;
import app.database.RegisterDao;
import app.history.HistoryFragment;
import app.history.MainFragment;
import app.history.SettingsFragment;
import app.model.AlarmRecord;
import app.preferences.AlarmPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends AppCompatActivity 
			implements MainFragment.MainFragmentListener, SettingsFragment.MusicSelectionListener {
	
	/**
	 * Current local time as "yyyy-MM-dd HH:mm". It is filled together with dayOfMonth and
	 * timeMillis by updateCurrentDate, and stays null until that method first runs.
	 */
	private String dateTimeText;
	private int dayOfMonth;
	private long timeMillis;
	
	/**
	 * Read from the is_tablet boolean resource in onCreate; it decides whether history and
	 * settings open as activities or as dialogs.
	 */
	private boolean isTablet = false;
	private AdHelper caramelHelper;
	/**
	 * A new instance is opened each time one is needed and closed within the same method.
	 */
	private RegisterDao historyStore;	
	
	/**
	 * Kept so onBackPressed can query it. onCreate sets it either to the new instance or to the
	 * one the fragment manager restored.
	 */
	private MainFragment mainFragment;
	
     /**
     * Opens settings in a dialog (for tablet)
     */
    private void showSettingsDialog() {
    	FragmentManager fragmentMgr = getSupportFragmentManager();    	        	  
        FragmentTransaction ft = fragmentMgr.beginTransaction();
        SettingsFragment settingsDialog = SettingsFragment.newInstance();
        // DialogFragment.show(ft, tag) commits the transaction itself, so no commit call follows.
        settingsDialog.show(ft, "settings_dialog");
    }
	
	/**
	 * Needs dateTimeText already set by updateCurrentDate, which onResume reaches through
	 * showRateDialogIfNeeded. Splitting on the space leaves the date first, so "yyyy-03-07 09:05"
	 * passes "yyyy-03-07" to deleteExceptDate.
	 */
	private void clearHistory() {
		historyStore = new RegisterDao(this);    	
		
		String[] sDate = dateTimeText.split(" ");
		historyStore.deleteExceptDate(sDate[0]);
		
		historyStore.close();
	}
	
	/**
	 * Displays a dialog to download another app
	 */
	private void showOtherAppDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();         	                    	    
    	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View dialogView = inflater.inflate(R.layout.dialog_download, null, false);
    	       	    
    	    TextView tvText = dialogView.findViewById(R.id.tv_dialog_message_text);
    	    tvText.setText(R.string.s_message_text);
    	    
    	    dialogView.findViewById(R.id.bt_dialog_no).
    	        setOnClickListener(new OnClickListener() {
        	    	@Override
                    public void onClick(View v) {
                         dialog.dismiss();
                    }
        	    });    
    	    
    	    dialogView.findViewById(R.id.bt_dialog_yes).
    	        setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Tries the market: scheme first. If no app handles it,
                    	// ActivityNotFoundException falls through to the web URL for the same
                    	// store listing.
                    	try {
	                    	startActivity(new Intent(Intent.ACTION_VIEW, 
	                    			Uri.parse("market://details?id=com.norvorio.mymed")));
                    	} catch (ActivityNotFoundException e) {
                    		startActivity(new Intent(Intent.ACTION_VIEW, 
		                    		Uri.parse("http://play.google.com/store/apps/details?id=com.norvorio.mymed")));
                    	}
                        dialog.dismiss();
                    }
                });
    	    
    	    dialog.setTitle("");                	   
    	    dialog.setView(dialogView);
    	    dialog.show();  
	}

	/**
     * Shows the modal message with one button
     */
    private void showOneButtonDialog(int messageId) {
    	final AlertDialog dialog = new AlertDialog.Builder(this).create();         	                    	    
    	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View dialogView = inflater.inflate(R.layout.dialog_one_button, null, false);
    	    
    	    OnClickListener okClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
    	    
    	    TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_confirm_title);
    	    tvTitle.setText(R.string.s_ops);
    	    
    	    TextView tvText = dialogView.findViewById(R.id.tv_dialog_message_text);
    	    tvText.setText(messageId);
    	            	    
    	    ((Button) dialogView.findViewById(R.id.bt_dialog_yes)).setText(R.string.s_main_helper_gotit);
    	    dialogView.findViewById(R.id.bt_dialog_yes).
    	        setOnClickListener(okClickListener);
    	    
    	    dialog.setTitle("");
    	    dialog.setView(dialogView);
    	    dialog.show();    		
	}

    /**
     * Shows the dialog to confirm history deletion
     */
    private void showClearHistoryDialog() {
    	final AlertDialog dialog = new AlertDialog.Builder(this).create();         	                    	    
    	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    View dialogView = inflater.inflate(R.layout.dialog_confirm, null, false);
    	    TextView tvText = dialogView.findViewById(R.id.tv_dialog_confirm_text);
    	    tvText.setText(R.string.s_dialog_trash_history);
    	    
    	    dialogView.findViewById(R.id.bt_dialog_no).
    	        setOnClickListener(new OnClickListener() {
        	    	@Override
                    public void onClick(View v) {
                         dialog.dismiss();
                    }
        	    });    
    	    
    	    dialogView.findViewById(R.id.bt_dialog_yes).
    	        setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	clearHistory();
                        // The toast listener is attached only here, after the history is cleared,
                        // so closing with the no button shows nothing.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								Toast.makeText(MainActivity.this, R.string.s_history_erased, Toast.LENGTH_LONG).show();
							}
                        });
                        dialog.dismiss();
                    }
                });
    	    
    	    dialog.setTitle("");                	   
    	    dialog.setView(dialogView);
    	    dialog.show();    	    
    }
   
    /**
     * Shows the rate dialog for user
     */
    private void showRateDialogIfNeeded() {
    	// Refreshes dayOfMonth first, because the stored rate state is compared against it.
    	updateCurrentDate();
    	int rateSetting = AlarmPreferences.getRateState(this);
    	// A stored -1 is written only after the user opens the store listing, so from then on the
    	// prompt never appears again.
    	if (rateSetting != -1) {
    		// Example: with state 5 and today the 6th, the check goes on; on the 6th with state 6
    		// nothing happens. Only the day number is compared, so the same day in a later month
    		// also counts as already handled.
    		if (rateSetting != dayOfMonth) {            			
    			historyStore = new RegisterDao(this);
    			List<AlarmRecord> records = historyStore.getAll();
    			// A null list and an empty list are treated the same.
    			boolean isEmpty = (records == null || records.size() == 0);
    			historyStore.close();
    			// State 0 only records today's day and returns, so the first prompt can appear on
    			// a later day at the earliest.
    			if (rateSetting == 0) {
    				AlarmPreferences.saveRateState(this, dayOfMonth);
    				return;
    			} else if (isEmpty) {
    				return;
    			}
    			
    			final AlertDialog dialog = new AlertDialog.Builder(this).create();
    			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    View dialogView = inflater.inflate(R.layout.dialog_rate, null, false);                	    
        	                	           	    
        	    dialogView.findViewById(R.id.bt_rate_decline).
        	        setOnClickListener(new OnClickListener() {
                    	    	@Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                	    });    
        	    
        	    dialogView.findViewById(R.id.bt_rate).
        	        setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	String packageName = getPackageName();
                            	try {
    		                    	startActivity(new Intent(Intent.ACTION_VIEW, 
    		                    			Uri.parse("market://details?id=" + packageName)));
                            	} catch (ActivityNotFoundException e) {
                            		startActivity(new Intent(Intent.ACTION_VIEW, 
    			                    		Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                            	}
                            	// Marks the prompt as rated before dismissing, so the dismiss
                            	// listener sees -1 and leaves it in place.
                            	AlarmPreferences.saveRateState(MainActivity.this, -1);
                                dialog.dismiss();
                            }
                        });
        	    
        	    dialog.setTitle("");
        	    dialog.setView(dialogView);
        	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Every other way of closing, including decline or back, stores today's
						// day, so the prompt waits until dayOfMonth differs.
						if (AlarmPreferences.getRateState(MainActivity.this)
								!= -1) {
							AlarmPreferences.saveRateState(MainActivity.this, 
									dayOfMonth);
						}
					}
				});
        	    dialog.show();
    		}    		    		
    	}
    
    }
    
    /**
     * Shows or opens history, depending on whether the device is a tablet
     */
    private void openHistory() {
	    	if (!isTablet) {
				Intent historyIntent = new Intent(this, HistoryActivity.class);
				startActivity(historyIntent);
			} else {
				showHistoryDialog();
			}
    }
    
    /**
     * Shows a dialog for selecting the new history to show
     */
    private void showHistoryDialog() {
    	FragmentManager fragmentMgr = getSupportFragmentManager();    	        	  
        FragmentTransaction ft = fragmentMgr.beginTransaction();
        HistoryFragment historyDialog = HistoryFragment.newInstance();
        historyDialog.show(ft, "history_dialog");
    }
    
    /**
     * Launches the settings
     */
    private void openSettings() {
    	if (!isTablet) {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
		} else {
			showSettingsDialog();
		}
    }
    
    /**
     * Handles back button
     */
    @Override
	public void onBackPressed() {
		// While the fragment reports isNextAlarmShown(), back goes to the fragment instead of
		// leaving the activity.
		if (mainFragment != null 
					&& mainFragment.isNextAlarmShown()) {
			mainFragment.toggleNextAlarmInfo();
		} else {
			super.onBackPressed(); 
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        
        // A fresh launch adds a new MainFragment. After recreation the fragment manager has
        // already restored it, so it is only looked up, which avoids adding a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment = MainFragment.newInstance())
                    .commit();
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {       
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	caramelHelper = null;
    }
    
	@Override
    public void onNewIntent(Intent intent) {
    	//Cancel notification once the main activity is going to be opened
    	AlarmScheduler.cancelNotification(this);
    }
	
	@Override
	public void onSelectMusicRequested() {
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item also calls AdHelper.showAd after opening its screen or dialog.
        // Unhandled ids go to the superclass.
        switch (id) {
        case R.id.action_history:
        	openHistory();
        	AdHelper.showAd();
        	return true;
        case R.id.action_settings:
        	openSettings();
        	AdHelper.showAd();
        	return true;
        case R.id.action_clear:
        	showClearHistoryDialog();
        	AdHelper.showAd();
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    

	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs the rate check, which also refreshes the date fields that clearHistory later reads.
    	showRateDialogIfNeeded();
    	//Cancel notification once the main activity is going to be opened
    	AlarmScheduler.cancelNotification(this);    	
    }
    
    /**
     * Updates current date and time variables
     */
    public void updateCurrentDate() {
    	// Only the seconds are zeroed; the milliseconds of the current time stay in timeMillis.
    	// The month is zero-based, hence the +1, and each part is padded to two digits, so month0
    	// 2, day 7 and 9:05 give "yyyy-03-07 09:05".
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.set(Calendar.SECOND, 0);
		int month0 = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);		
		String sMonth = ((month0 + 1) < 10 ? "0" : "") + (month0 + 1);
		String sDay = (day < 10 ? "0" : "") + day;
		String sHour = (hour24 < 10 ? "0" : "") + hour24;
		String sMinute = "" + (minute < 10 ? "0" : "") + minute;	

		timeMillis = calendar.getTimeInMillis();
		
		dateTimeText = calendar.get(Calendar.YEAR) 
				+ "-" + sMonth + "-" + sDay + " "
				+ sHour + ":" + sMinute;
		dayOfMonth = day;
    }
	

	@Override
	public void showConfirmDialog(
				final OnDismissListener positiveListener) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();         	                    	    
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.dialog_confirm, null, false);
	    TextView tvText = dialogView.findViewById(R.id.tv_dialog_confirm_text);
	    tvText.setText(R.string.s_modal_atention_text);
	    
	    dialogView.findViewById(R.id.bt_dialog_no).
	        setOnClickListener(new OnClickListener() {
    	    	@Override
                public void onClick(View v) {
                     dialog.dismiss();
                }
    	    });    
	    
	    dialogView.findViewById(R.id.bt_dialog_yes).
	        setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// positiveListener is attached as the dismiss listener right before
                	// dismissing, so it runs only on yes. The no button dismisses without it.
                	dialog.setOnDismissListener(positiveListener);
                    dialog.dismiss();
                }
            });
	    
	    dialog.setTitle("");                	   
	    dialog.setView(dialogView);
	    dialog.show();    	    		
	}

	@Override
	public void showErrorMessage(int messageId) {
		showOneButtonDialog(messageId);		
	}

}
