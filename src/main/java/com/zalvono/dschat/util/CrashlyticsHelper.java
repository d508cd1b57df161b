package com.zalvono.dschat.util;

import android.content.Context;

// Crash reporting is a no-op.
public class CrashlyticsHelper {
    /**
     * Empty bodies: nothing is recorded or sent, and arguments are ignored.
     */
    public static void init(Context ctx) {
    }

    public static void logException(String tag, String msg, Throwable t) {
    }
}
