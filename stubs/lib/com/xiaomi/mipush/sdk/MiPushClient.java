// Stands in for the Xiaomi MiPush SDK's MiPushClient: no push service is reachable here, so registration keeps a
// registration id made on this device (the app has no MiPush receiver to report it to).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
        if (!sp.contains("regId")) {
            sp.edit().putString("appId", appId).putString("regId", UUID.randomUUID().toString()).apply();
        }
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
