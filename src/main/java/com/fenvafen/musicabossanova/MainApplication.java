/*
 * Keeps process-wide statics: the application context, set in onCreate, and a visibility flag that
 * only same-package code sets, written by ActivityMain and read by PlayerService.
 */
package com.fenvafen.musicabossanova;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    private static Context context;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * True while ActivityMain is resumed.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }
}
