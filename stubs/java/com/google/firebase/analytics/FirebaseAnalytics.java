package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for Firebase Analytics, a remote service that can't be reached here: it keeps the screen
 * names that it is sent, in order, and logs them.
 */
public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public final ArrayList<String> screens = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Unlike Firebase, reports nothing; only records the name, ignoring activity and override.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
        Log.i("FirebaseAnalytics", "screen: " + screenName);
    }
}
