/*
 * Each static method only writes an info line to the Android log under the tag AdHelper.
 * initialize also keeps the given context in a static field, and no method needs another to be
 * called first.
 */
package com.norvorio.food.caramel;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not part of this app: it shows no ads and makes no network
 * calls, it only logs what the app asks of it.
 */
public final class AdHelper {

    private static final String TAG = "AdHelper";

    private static Context context;

    private AdHelper() {
    }

    public static void initialize(Context appContext) {
        context = appContext;
        Log.i(TAG, "initialize");
    }

    public static void showAd() {
        Log.i(TAG, "showAd: no ad shown");
    }

    public static void handleBackPressed() {
        Log.i(TAG, "handleBackPressed");
    }
}
