/*
 * Runs RegisterDao.getByDay off the main thread for the day passed as the first argument. The
 * callback's onStart runs before the query, and onResult receives the list afterwards on the main
 * thread.
 */
package app.database;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import app.model.AlarmRecord;

public class QueryTask extends AsyncTask<String, Void, List<AlarmRecord>> {

    private Context context;
    private TaskCallback callback;

    public QueryTask(Context context, TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<AlarmRecord> doInBackground(String... strings) {
       RegisterDao dao = new RegisterDao(context);
        // Only the first argument is used, and getByDay closes the database it opened.
        return dao.getByDay(strings[0]);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(List<AlarmRecord> records) {
        callback.onResult(records);
    }
}
