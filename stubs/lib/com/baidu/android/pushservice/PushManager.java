// Stands in for the Baidu push SDK's PushManager: no push service is reachable here, so it only keeps whether
// push work is started or stopped on this device.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    public static void startWork(Context context, int loginType, String apiKey, boolean enable) {
        setEnabled(context, enable);
    }

    public static void resumeWork(Context context) {
        setEnabled(context, true);
    }

    public static void stopWork(Context context) {
        setEnabled(context, false);
    }
}
