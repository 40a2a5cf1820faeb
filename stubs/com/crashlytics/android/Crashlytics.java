// Stand-in for the Crashlytics crash-report kit, which no registry here serves. Only the members
// the app calls; reports and log lines go to android.util.Log and nothing leaves the device.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
