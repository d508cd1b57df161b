// Stands in for the Xinge (Tencent) push SDK's XGPushManager: no push service is reachable here, so registration
// makes a token on this device and reports it to the app's XGPushBaseReceiver by broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        feedback(context, XGPushBaseReceiver.TYPE_REGISTER, token);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().remove("token").apply();
        feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER, null);
    }

    private static void feedback(Context context, int type, String token) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
    }
}
