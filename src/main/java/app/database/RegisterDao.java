/*
 * Data access for the register table of alarm records in the TFood database. Each instance opens a
 * writable database through its inner helper when it is constructed. The started column holds a
 * text timestamp whose first ten characters act as the day key in getByDay, deleteExceptDate and
 * shiftOrdersAfter. startedTime in milliseconds drives sorting and the duplicate check, and order
 * is a record's position within its day. getByDay and addRecord close the database, so an instance
 * should not be used for further queries after calling them. The year, month and day lookups load
 * every row and group them in memory.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.AlarmRecord;

public class RegisterDao {

    private Context context;
    private SQLiteDatabase database;
    private DbHelper helper;

    public static String TABLE_NAME = "register";
    public static String ID_COLUMN = "_id";
    public static String ORDER_COLUMN= "lOrder";
    public static String STARTED_COLUMN = "started";
    public static String STARTED_TIME_COLUMN = "lStarted";

    /**
     * The table name is quoted in the CREATE statement but not in DROP_TABLE_SQL.
     */
    public static String CREATE_TABLE_SQL =
            "CREATE TABLE \"" + TABLE_NAME + "\" ( "
                    + ID_COLUMN + " integer primary key autoincrement, "
                    + ORDER_COLUMN + " integer NOT NULL, "
                    + STARTED_COLUMN + " VARCHAR(50) NOT NULL, "
                    + STARTED_TIME_COLUMN + " bigint NOT NULL );";

    public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;



    /**
     * This is the same file name that DbOpener opens, so both reach one database.
     */
    public static String DB_NAME = "TFood";
    /**
     * Raising this value makes DbHelper.onUpgrade drop and recreate the table, which loses all
     * stored records.
     */
    public static int DB_VERSION = 1;


    /**
     * context must be set before DbHelper is built, because the inner helper reads it. The first
     * call creates the table through onCreate.
     */
    public RegisterDao(Context context) {
        this.context = context;
        helper = new DbHelper();
        database = helper.getWritableDatabase();
    }

    public void delete(AlarmRecord record) {
        String where = ID_COLUMN + " = ?";
        database.delete(TABLE_NAME, where, new String[] {String.valueOf(record.getId())});
    }

    public boolean insert(AlarmRecord record) {
        ContentValues cv = new ContentValues();
        cv.put(ORDER_COLUMN, record.getOrder());
        cv.put(STARTED_COLUMN, record.getStarted());
        cv.put(STARTED_TIME_COLUMN, record.getStartedTime());

        // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
        // success.
        long row = database.insert(TABLE_NAME, null, cv);
        return row >= 0;
    }

    public boolean update(AlarmRecord record) {
        boolean result = false;

        ContentValues cv = new ContentValues();
        cv.put(ORDER_COLUMN, record.getOrder());
        cv.put(STARTED_COLUMN, record.getStarted());
        cv.put(STARTED_TIME_COLUMN, record.getStartedTime());

        // The id is an int concatenated straight into the clause. The method returns true only
        // when at least one row changed, so an unknown id gives false.
        String where = ID_COLUMN + " = " + record.getId();
        int rows = database.update(TABLE_NAME, cv, where, null);

        if(rows > 0) {
            result = true;
        }

        return result;
    }

    /**
     * No ORDER BY is given, so rows come back in the table's own order. The cursor indexes 0 to 3
     * follow the projection array.
     */
    public List<AlarmRecord> getAll() {
        List<AlarmRecord> result = new ArrayList<>();
        Cursor cursor = database.query(
                TABLE_NAME, new String[] { ID_COLUMN, ORDER_COLUMN, STARTED_COLUMN, STARTED_TIME_COLUMN},
                null, null, null, null, null);

        if(cursor.moveToFirst()) {
            do {
                AlarmRecord record = new AlarmRecord();
                record.setId(cursor.getInt(0));
                record.setOrder(cursor.getInt(1));
                record.setStarted(cursor.getString(2));
                record.setStartedTime(cursor.getLong(3));
                result.add(record);
            } while(cursor.moveToNext());
        }

        cursor.close();
        return result;
    }


    public List<AlarmRecord> getByDay(String day) {

        List<AlarmRecord> result = new ArrayList<>();
        // day must equal the first ten characters of started exactly, so it has to use the same
        // format callers stored. Results are sorted by startedTime, oldest first.
        String where = "SUBSTR(" + STARTED_COLUMN + ", 1, 10) = ?";

        Cursor cursor = database.query(
                TABLE_NAME, new String[] { ID_COLUMN, ORDER_COLUMN, STARTED_COLUMN, STARTED_TIME_COLUMN},
                where, new String[]{day}, null, null, STARTED_TIME_COLUMN + " ASC");

        if(cursor.moveToFirst()) {
            do {
               AlarmRecord record = new AlarmRecord();
                record.setId(cursor.getInt(0));
                record.setOrder(cursor.getInt(1));
                record.setStarted(cursor.getString(2));
                record.setStartedTime(cursor.getLong(3));
                result.add(record);
            } while(cursor.moveToNext());
        }
        cursor.close();
        // Closes the whole database, not just the cursor.
        close();

        return result;

    }



    /**
     * Fields come from Time.set(millis) in the default time zone. Time.month is 0-based, so
     * callers must pass months from 0 to 11.
     */
    public ArrayList<AlarmRecord> getRecordsOnDay(int year, int month, int day) {

        ArrayList<AlarmRecord> records = new ArrayList<>();

        List<AlarmRecord> allRecords = getAll();

        for(AlarmRecord record : allRecords) {
            Time time = new Time();
            time.set(record.getStartedTime());

            if(time.year == year && time.month == month && time.monthDay == day) {
                records.add(record);
            }
        }

        return records;
    }

    /**
     * Collects distinct years newest first. An empty table gives an empty list.
     */
    public ArrayList<Integer> getYears() {

        List<AlarmRecord> records = getAll();

        ArrayList<Integer> years = new ArrayList<>();

        for(AlarmRecord record : records) {
            Time time = new Time();
            time.set(record.getStartedTime());
            if(!years.contains(time.year)) {
                years.add(time.year);
            }
        }
        Collections.sort(years, Collections.reverseOrder());
        return years;
    }

    /**
     * Distinct 0-based months of the given year, newest first.
     */
    public ArrayList<Integer> getMonthsOfYear(int year) {

        List<AlarmRecord> records = getAll();

        ArrayList<Integer> months = new ArrayList<>();

        for(AlarmRecord record : records) {
            Time time = new Time();
            time.set(record.getStartedTime());
            if(time.year == year) {
                if(!months.contains(time.month)) {
                    months.add(time.month);
                }
            }
        }

        Collections.sort(months, Collections.reverseOrder());
        return months;
    }

    /**
     * Distinct days of the month for the given year and 0-based month, largest first.
     */
    public ArrayList<Integer> getDaysOfMonth(int year, int month) {

        List<AlarmRecord> records = getAll();
        ArrayList<Integer> days = new ArrayList<>();

        for(AlarmRecord record : records) {
            Time time = new Time();
            time.set(record.getStartedTime());

            if(time.year == year && time.month == month) {
                if(!days.contains(time.monthDay)) {
                    days.add(time.monthDay);
                }
            }
        }

        Collections.sort(days, Collections.reverseOrder());
        return days;
    }

    /**
     * Skips the insert when a record with the same startedMillis already exists. Otherwise it
     * shifts later records of that day and inserts at order 1 + offset. Example: the day holds
     * orders 1, 2 and 3 at t10, t20 and t30, and a new record comes at t25. The t30 record becomes
     * 4, the offset is 2, and the new record gets 3. At t40 the offset is 3, giving order 4. An
     * empty day gives 1.
     */
    public boolean addRecord(String startTime, long startedMillis) {

        boolean added = false;

        if(!hasStarted(startedMillis)) {

            int order;
            int orderOffset = 0;

            // Takes the text before the first space, or the whole string if it has none. It
            // matches the SUBSTR day key only when that text is exactly ten characters long.
            String date = startTime.split(" ")[0];

            orderOffset = shiftOrdersAfter(date, startedMillis);

            if(orderOffset < 1) {
                order = 1;
            } else {
                order = 1 + orderOffset;
            }

            AlarmRecord record = new AlarmRecord();
            record.setOrder(order);
            record.setStarted(startTime);
            record.setStartedTime(startedMillis);

            insert(record);
            added = true;
        }

        // The database is closed whether or not a record was added.
        close();
        return added;

    }

    /**
     * Keeps only the rows whose day key equals date and deletes every other day.
     */
    public void deleteExceptDate(String date) {

        String where = "SUBSTR(" + STARTED_COLUMN + ", 1, 10) <> ?";
        database.delete(TABLE_NAME, where, new String[] {date});
    }

    /**
     * Matches an exact startedTime on any day.
     */
    public boolean hasStarted(long startedMillis) {

        boolean has = false;

        Cursor cursor = database.query(TABLE_NAME,
                new String[] { ID_COLUMN, ORDER_COLUMN, STARTED_COLUMN, STARTED_TIME_COLUMN }, STARTED_TIME_COLUMN + " = ?",
                new String[] { startedMillis + "" }, null, null, STARTED_TIME_COLUMN + " ASC");

        if(cursor.moveToFirst()) {
            has = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return has;
    }

    // Raises the order of the date's records that start after the given time and
    // returns the position the new record takes among them.
    public int shiftOrdersAfter(String date, long startedMillis) {

        // Rows come back ordered by startedTime ascending. The first one strictly later than
        // startedMillis sets the offset, and it and every row after it are given their stored
        // order plus one. Rows with an equal time are not shifted.
        List<AlarmRecord> list = new ArrayList<>();
        boolean found = false;
        int offset = 0;

        Cursor cursor = this.database.query(TABLE_NAME, new String[] { ID_COLUMN, ORDER_COLUMN, STARTED_COLUMN,
                        STARTED_TIME_COLUMN }, "SUBSTR(" + STARTED_COLUMN + ", 1, 10) = ?", new String[] { date },
                null, null, STARTED_TIME_COLUMN + " ASC");

        if (cursor.moveToFirst()) {

            int i = 0;

            do {

                AlarmRecord record = new AlarmRecord();

                record.setStartedTime(cursor.getLong(3));

                if(!found && startedMillis < record.getStartedTime()) {
                    offset = i;
                    found = true;
                }

                record.setId(cursor.getInt(0));
                if (found == true) {
                    // Adds one to whatever order is stored, so gaps or duplicates already in the
                    // data are kept.
                    record.setOrder(cursor.getInt(1) + 1);
                } else {
                    record.setOrder(cursor.getInt(1));
                }
                record.setStarted(cursor.getString(2));
                list.add(record);
                i++;

            } while (cursor.moveToNext());
        }

        // Only the shifted rows from the offset onward are written back. When no later row exists,
        // the offset becomes the row count, so the new record goes last.
        if(found == true) {

            int i = offset;
            while(i < list.size()) {
                update(list.get(i));
                i++;
            }

        } else {
            offset = list.size();
        }
        cursor.close();
        return offset;
    }

    public void close() {
        this.database.close();
    }


    /**
     * A non-static inner class, so it can use the outer context field in its constructor.
     */
    protected class DbHelper extends SQLiteOpenHelper {

        public DbHelper() {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Drops the table and recreates it, which discards all records.
            database.execSQL(DROP_TABLE_SQL);
            onCreate(database);
        }
    }



}
