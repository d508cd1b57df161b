/*
 * Broadcast receiver that clears notifications through ChinaNotificationUtils whenever it fires,
 * ignoring the intent's contents. ACTION is the public action string that senders can use to
 * target it.
 */
package com.zalvono.dschat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvono.dschat.util.ChinaNotificationUtils;

public class ChinaNotificationReceiver extends BroadcastReceiver {
    public final static String ACTION = "com.zalvono.dschat.receiver.ChinaNotificationReceiver.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        ChinaNotificationUtils.clearNotification(context);
    }
}
