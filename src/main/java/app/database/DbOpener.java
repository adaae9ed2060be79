/*
 * Opens or creates the app-private SQLite database named TFood and returns it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbOpener {

    public static SQLiteDatabase openDatabase(Context context) {
        return context.openOrCreateDatabase("TFood", context.MODE_PRIVATE, null);
    }
}
