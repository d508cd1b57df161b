package com.zalvono.dschat.util;

import android.util.Log;

public class LogUtil {
    /**
     * Logs the error and hands it to the crash reporter.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        CrashlyticsHelper.logException(tag, msg, t);
    }
}
