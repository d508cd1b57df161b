/*
 * Starts and stops the Baidu push service through PushManager, always passing the application
 * context. checkPushNotification reports true unconditionally, so callers never see this provider
 * as unavailable.
 */
package com.zalvono.dschat.provider;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

public class BaiduProvider implements IProvider {

    // const
    private static final String API_KEY = "YOUR_BAIDU_API_KEY",
            ACTION_CLEAR_NOTIFICATIONS = "com.zalvono.dschat.action.CLEAR_NOTIFICATIONS";

    @Override
    public boolean checkPushNotification(Context context) {
        return true;
    }

    @Override
    public void startPushService(Context context) {
        // An already enabled service is resumed rather than started again with the API key.
        Context appContext = context.getApplicationContext();
        if (PushManager.isPushEnabled(appContext)) {
            // resume baidu push service if its stopped
            PushManager.resumeWork(appContext);
        } else {
            PushManager.startWork(appContext, 0, API_KEY, true);
        }
    }

    @Override
    public void stopPushService(Context context) {
        PushManager.stopWork(context.getApplicationContext());
    }

}
