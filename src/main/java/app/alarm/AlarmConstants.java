/*
 * Holds the request codes and notification id that the alarm scheduler registers and cancels by,
 * plus alarm delays in milliseconds.
 */
package app.alarm;

public class AlarmConstants {

    public static final int ALARM_ID = 999;
    public static final int FIXED_ALARM_ID = 99919;
    public static final int NOTIFICATION_ID = 231312312;

    /**
     * For example, one day is 24 × 60 × 60 × 1000 = 86400000.
     */
    public static final long ONE_DAY_MILLIS = 86400000L;
    public static final long THREE_HOURS_MILLIS = 10800000L;
    public static final long TEN_MINUTES_MILLIS = 600000L;
    public static final long THIRTY_SECONDS_MILLIS = 30000L;
}
