package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbOpener {

    public static SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase sqliteDatabase;

        // Uses the same file name as RegisterDao.DB_NAME, but bypasses the version handling in its
        // helper.
        sqliteDatabase = context.openOrCreateDatabase("TFood", context.MODE_PRIVATE, null);
        return sqliteDatabase;
    }
}
