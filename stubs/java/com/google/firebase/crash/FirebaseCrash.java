// Stand-in for Firebase Crash Reporting's FirebaseCrash (not served here; the real one uploads reports to
// Firebase). A reported exception is written to the log with its stack trace.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported: " + throwable, throwable);
    }
}
