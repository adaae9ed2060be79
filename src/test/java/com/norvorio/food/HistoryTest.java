/*
 * Robolectric tests for HistoryActivity, which lists stored meals by year, then month, then day,
 * then the meals of that day, going one level deeper per tap. Each test stores meals through
 * Fixture before start builds the activity, so the rows exist when the screen loads them. Each
 * step is followed by idle(1) so posted work finishes first. Row text is read by asking the
 * adapter for a fresh view at a position, which does not depend on what the ListView has laid out.
 */
package com.norvorio.food;

import static com.norvorio.food.Fixture.idle;
import static com.norvorio.food.Fixture.meal;
import static com.norvorio.food.Fixture.minutesAgo;
import static com.norvorio.food.Fixture.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norvorio.food.activity.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private ActivityController<HistoryActivity> controller;
    private HistoryActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Fixture.morning();
    }

    private void start() {
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        activity = controller.get();
        // Lets the screen's posted loading run before the list is looked up.
        idle(1);
        list = activity.findViewById(R.id.lv_history);
    }

    private String row(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void choose(int position) {
        // Passes no view, only the position and the adapter's item id, which is enough to trigger
        // the click listener.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle(1);
    }

    @Test
    public void browsesYearsMonthsDaysAndTheDaysMeals() {
        // 400 days back always lands in an earlier year, which gives the first level a second year
        // row.
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60 * 24 * 400));
        meal(RuntimeEnvironment.getApplication(), minutesAgo(200));
        // Two meals today, 200 and 20 minutes ago, are 180 minutes apart; that gap is checked as
        // 03h : 00m below.
        meal(RuntimeEnvironment.getApplication(), minutesAgo(20));
        GregorianCalendar today = new GregorianCalendar();
        start();

        assertEquals(2, list.getCount());
        // Row 0 is the current year, so years are listed newest first.
        assertEquals(String.valueOf(today.get(GregorianCalendar.YEAR)), row(0, R.id.tv_adapter_line_year));
        choose(0);
        assertEquals(activity.getResources().getStringArray(R.array.s_all_months)[today.get(GregorianCalendar.MONTH)],
                row(0, R.id.tv_adapter_line_month));
        choose(0);
        assertEquals(String.valueOf(today.get(GregorianCalendar.DAY_OF_MONTH)), row(0, R.id.tv_adapter_line_day));
        // Year, month and day are each taken at row 0 to reach today's meals.
        choose(0);

        assertEquals(2, list.getCount());
        // Takes the HH:mm part of the stored text, so 10:40 is expected as 10h : 40m.
        String second = Fixture.text(minutesAgo(20)).split(" ")[1];
        assertEquals(activity.getString(R.string.s_time_of_the_meal) + " " + second.replace(":", "h : ") + "m",
                row(1, R.id.tv_adapter_line_register_time));
        assertEquals(activity.getString(R.string.s_time_flowed_last_meal) + " 03h : 00m",
                row(1, R.id.tv_adapter_line_register_time_elapsed));
        // Row 0 is the earlier meal, with no meal before it that day, so its elapsed time reads as
        // unavailable.
        assertEquals(activity.getString(R.string.s_unavailable), row(0, R.id.tv_adapter_line_register_time_elapsed));

        // The year tooltip goes back to the year list, where row 1 is the older year.
        activity.findViewById(R.id.tv_tooltip_year).performClick();
        idle(1);
        assertEquals(String.valueOf(today.get(GregorianCalendar.YEAR) - 1), row(1, R.id.tv_adapter_line_year));
    }

    @Test
    public void noRecordsShowsTheEmptyText() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_registers).getVisibility());
    }

    @Test
    public void menuClearDeletesEveryDayButTodayAndReloads() {
        meal(RuntimeEnvironment.getApplication(), minutesAgo(60 * 24 * 400));
        meal(RuntimeEnvironment.getApplication(), minutesAgo(20));
        start();
        // A PopupMenu just supplies an empty Menu, so the options menu can be inflated and checked
        // without an action bar.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_clear).isVisible());

        // Recreates the screen first, so clearing is checked on an activity rebuilt by the system.
        controller.recreate();
        activity = controller.get();
        idle(1);
        list = activity.findViewById(R.id.lv_history);

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bt_dialog_yes).performClick();
        idle(1);
        // Only today's meal survives, which leaves one record and one year row.
        assertEquals(1, records(activity));
        assertEquals(1, list.getCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upAndBackCloseTheScreen() {
        start();
        // Both the up item and Back must close the screen; start is called again for a fresh
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
