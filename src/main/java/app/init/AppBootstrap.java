/*
 * Holds one Application in a static field so code without a Context can reach it; getApplication
 * returns null until attach has run.
 */
package app.init;

import android.app.Application;

/**
 * Keeps the application from its attachBaseContext, for code that is given no Context.
 */
public final class AppBootstrap {

    private static Application application;

    private AppBootstrap() {
    }

    public static void attach(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
