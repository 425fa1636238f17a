// Stand-in for Firebase Crash Reporting's FirebaseCrash: writes to the Android log instead of a server.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
