package com.zalvono.dschat.util;

import android.content.Context;

public class DeviceUtil {
    /**
     * A tablet is a screen at least 600 dp on its shorter side, the same line the sw600dp
     * resources use.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMobile(Context context) {
        return !isTablet(context);
    }
}
