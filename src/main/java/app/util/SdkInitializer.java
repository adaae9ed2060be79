/*
 * Starts the ad service at most once per process with the Application held by AppBootstrap, and
 * forwards alarm clearing to AlarmScheduler.
 */
package app.util;

import android.content.Context;

import com.norvorio.food.caramel.AdHelper;

import app.alarm.AlarmScheduler;
import app.init.AppBootstrap;

public final class SdkInitializer {

    /**
     * Set before the ad call, so a later initialize does nothing even if the first call throws;
     * AppBootstrap.attach must run first, or null is passed on.
     */
    private static boolean initialized = false;

    private SdkInitializer() {
    }

    // Starts the ad service once, with the application kept by AppBootstrap
    public static void initialize() {
        if (!initialized) {
            initialized = true;
            AdHelper.initialize(AppBootstrap.getApplication());
        }
    }

    // Clears the pending meal alarm and its notification before the alarm screen opens
    public static void clearPendingAlarm(Context context) {
        AlarmScheduler.cancelAlarm(context);
    }
}
