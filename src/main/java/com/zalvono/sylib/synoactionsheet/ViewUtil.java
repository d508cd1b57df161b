package com.zalvono.sylib.synoactionsheet;

import android.content.Context;

public class ViewUtil {
    /**
     * The height of the system status bar in pixels, 0 when the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
