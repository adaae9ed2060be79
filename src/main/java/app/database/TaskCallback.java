/*
 * Callback used by QueryTask. onStart runs before the query, and onResult receives the loaded
 * list.
 */
package app.database;

public interface TaskCallback {

    public void onStart();
    public void onResult(Object data);
}
