package com.ixvorix.utils;

import com.crashlytics.android.Crashlytics;

/**
 * Static logging set up once by constructing it with the target build and the log method. Debug
 * lines are logged only for a debug target build.
 */
public class LogUtil {
    private static final String TAG = "iSweep";

    public enum TARGET_BUILD {
        TARGET_BUILD_DEBUG
    }

    public enum LOG_METHOD {
        LOG_METHOD_CRASHLYTICS
    }

    private static TARGET_BUILD targetBuild;
    private static LOG_METHOD logMethod;

    public LogUtil(TARGET_BUILD targetBuild, LOG_METHOD logMethod) {
        LogUtil.targetBuild = targetBuild;
        LogUtil.logMethod = logMethod;
    }

    public static void Log(int priority, String tag, String msg) {
        if (priority <= android.util.Log.DEBUG && targetBuild != TARGET_BUILD.TARGET_BUILD_DEBUG)
            return;
        if (logMethod == LOG_METHOD.LOG_METHOD_CRASHLYTICS)
            Crashlytics.log(priority, tag, msg);
        else
            android.util.Log.println(priority, tag, msg);
    }

    public static void Log(String msg) {
        Log(android.util.Log.DEBUG, TAG, msg);
    }
}
