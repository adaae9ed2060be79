/*
 * Tests the app's storage, scheduling, resource and animation helpers under Robolectric. Each test
 * builds its own records with Fixture's meal, measures every time from minutesAgo(0), and checks
 * what the helper returns or leaves behind. Day queries pass the part of text(...) before its
 * first space. Stored start times are compared with text(...) of the same instant.
 */
package com.norvorio.food;

import static com.norvorio.food.Fixture.HOUR;
import static com.norvorio.food.Fixture.MINUTE;
import static com.norvorio.food.Fixture.meal;
import static com.norvorio.food.Fixture.minutesAgo;
import static com.norvorio.food.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.criteo.publisher.b0.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import app.alarm.AlarmScheduler;
import app.animation.ViewAnimator;
import app.database.DbOpener;
import app.database.QueryTask;
import app.database.RegisterDao;
import app.database.TaskCallback;
import app.model.AlarmRecord;
import app.preferences.AlarmPreferences;
import app.resources.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Fixture.morning();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void queryTaskHandsOneDaysRecordsToItsCallback() throws Exception {
        // A record exactly one day back lies on the previous date, so only the 30- and 240-minute
        // ones come back, the earliest first.
        meal(app, minutesAgo(60 * 24));
        meal(app, minutesAgo(30));
        meal(app, minutesAgo(240));
        final List<Object> calls = new ArrayList<>();
        TaskCallback callback = new TaskCallback() {
            public void onStart() {
                calls.add("start");
            }

            public void onResult(Object data) {
                calls.add(data);
            }
        };

        QueryTask task = new QueryTask(app, callback);
        task.execute(text(minutesAgo(0)).split(" ")[0]);
        // get() blocks until the background query ends, and idling the main looper then runs what
        // the task posted there, so both calls are in the list before the asserts.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("start", calls.get(0));
        List<?> records = (List<?>) calls.get(1);
        assertEquals(2, records.size());
        assertEquals(minutesAgo(240), ((AlarmRecord) records.get(0)).getStartedTime());
    }

    @Test
    public void dbOpenerOpensTheDatabaseRegisterDaoWrote() {
        meal(app, minutesAgo(30));
        Cursor cursor = DbOpener.openDatabase(app).rawQuery("SELECT started FROM register", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(text(minutesAgo(30)), cursor.getString(0));
        cursor.close();
    }

    @Test
    public void resourceIdsEqualR() {
        assertEquals(R.string.app_name, ResourceIds.StringIds.app_name);
        assertEquals(R.drawable.ic_launcher, ResourceIds.DrawableIds.ic_launcher);
    }

    @Test
    public void gsonRegistersAndUsesTheTypeAdapterFactory() {
        // A one-key JSON object must come out of toJson unchanged after passing through a Gson
        // that has the factory from l.a() registered.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(l.a()).create();
        Map<?, ?> read = gson.fromJson("{\"meal\":\"12:00\"}", Map.class);
        assertEquals("{\"meal\":\"12:00\"}", gson.toJson(read));
    }

    @Test
    public void addRecordPutsAMealBetweenOthersInOrderAndRefusesTheSameTime() {
        // Meals at 300, 200 and 100 minutes ago hold orders 1 to 3. The one added at 150 minutes
        // falls between the second and third, so the day reads 1 to 4 with it at index 2. A second
        // add at the same time returns false.
        meal(app, minutesAgo(300));
        meal(app, minutesAgo(200));
        meal(app, minutesAgo(100));
        assertTrue(new RegisterDao(app).addRecord(text(minutesAgo(150)), minutesAgo(150)));
        assertFalse(new RegisterDao(app).addRecord(text(minutesAgo(150)), minutesAgo(150)));

        List<AlarmRecord> day = new RegisterDao(app).getByDay(text(minutesAgo(0)).split(" ")[0]);
        List<Integer> orders = new ArrayList<>();
        for (AlarmRecord record : day) {
            orders.add(record.getOrder());
        }
        assertEquals(List.of(1, 2, 3, 4), orders);
        assertEquals(minutesAgo(150), day.get(2).getStartedTime());
    }

    @Test
    public void nextMealIsDueOnlyAheadTodayAndBeforeTheNoPlayTime() {
        long now = minutesAgo(0);
        // The first two cases sit one minute either side of now - 3 hours; the one inside gives
        // true and the one outside false. A time 13 hours ahead is refused as well.
        assertTrue(AlarmScheduler.isNextMealDue(app, now - 3 * HOUR + MINUTE));
        assertFalse(AlarmScheduler.isNextMealDue(app, now - 3 * HOUR - MINUTE));
        assertFalse(AlarmScheduler.isNextMealDue(app, now + 13 * HOUR));

        GregorianCalendar due = new GregorianCalendar();
        due.setTimeInMillis(now + 3 * HOUR);
        // The no-play time is written unpadded as the hour and minute of now + 3 hours. With the
        // three-hour gap above, now - MINUTE lands one minute before it and passes, while now +
        // MINUTE lands one minute after and is refused.
        AlarmPreferences.setNotPlayTime(app, due.get(Calendar.HOUR_OF_DAY) + " : " + due.get(Calendar.MINUTE));
        assertTrue(AlarmScheduler.isNextMealDue(app, now - MINUTE));
        assertFalse(AlarmScheduler.isNextMealDue(app, now + MINUTE));
    }

    @Test
    public void hidingInfoShownBeforeAnyToggleLeavesTheSignInPlace() {
        View sign = new View(app), info = new View(app);
        sign.setId(View.generateViewId());
        sign.setX(40);
        ViewAnimator.animateIn(sign, info);
        Fixture.idle(1);
        assertEquals(40f, sign.getX(), 0);
        assertEquals(View.GONE, info.getVisibility());
    }

    /**
     * Gives today's date at the given hour and minute; seconds and milliseconds stay those of the
     * moment the calendar is built.
     */
    private static GregorianCalendar at(int hour, int minute) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    @Test
    public void beforeTimeHasNoLimitWhenEmptyAndCountsTheSameMinute() {
        // With no no-play time stored, even 23:59 counts as before it. Once "20 : 30" is stored,
        // the same minute still counts and the next one does not. Tomorrow at 08:00 is refused
        // although its clock time is earlier, so the date is compared too.
        assertTrue(AlarmScheduler.isBeforeTime(app, at(23, 59)));
        AlarmPreferences.setNotPlayTime(app, "20 : 30");
        assertTrue(AlarmScheduler.isBeforeTime(app, at(20, 30)));
        assertFalse(AlarmScheduler.isBeforeTime(app, at(20, 31)));
        GregorianCalendar tomorrow = at(8, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(AlarmScheduler.isBeforeTime(app, tomorrow));
    }
}
