package com.zalvono.dschat.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class PixelUtil {
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Widest a user name may be drawn: the screen width less the margins (and, with an avatar
     * column, the 72 dp avatar column and half of what is left, kept for the time and labels next
     * to the name).
     */
    public static int getNameViewMaxWidth(Context context, boolean withAvatar) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels - (int) convertDpToPixel(withAvatar ? 72 : 32, context);
        return withAvatar ? width / 2 : width;
    }
}
