/*
 * Stand-in for Firebase Crashlytics, which no registry here serves: the members the app calls,
 * writing to the platform log instead of a crash-reporting service.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user " + id);
    }

    public void recordException(Throwable e) {
        Log.e(TAG, "recorded for user " + userId, e);
    }
}
