/*
 * Plain mutable holder for one stored meal row, with no checks in its setters, so nothing here
 * keeps started and startedTime in agreement. Whoever builds a record must set both from the same
 * moment.
 */
package app.model;

/**
 * One meal record: started is the "yyyy-MM-dd HH:mm" text and startedTime the same moment in
 * milliseconds.
 */
public class AlarmRecord {

    private int id;
    private int order;
    private String started;
    private long startedTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStarted() {
        return started;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }
}
