package com.zalvono.sylib.util;

import android.content.Context;

public class DeviceUtil {
    /**
     * A device whose smallest screen side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMobile(Context context) {
        return !isTablet(context);
    }
}
