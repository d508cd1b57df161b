/*
 * Push backend that registers and unregisters with the Xiaomi MiPush SDK using this class's app ID
 * and key. Both calls switch to the application context and act only when PackageUtil reports the
 * main process, so calls from other processes do nothing. The notification check always returns
 * true.
 */
package com.zalvono.dschat.provider;

import android.content.Context;

import com.zalvono.dschat.util.PackageUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiProvider implements IProvider {
    private static final String TAG = "XiaomiProvider";

    private static final String APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";


    @Override
    public void startPushService(Context context) {
        Context appContext = context.getApplicationContext();
        if (PackageUtil.isInMainProcess(appContext))
            MiPushClient.registerPush(appContext,APP_ID,APP_KEY);
    }

    @Override
    public void stopPushService(Context context) {
        Context appContext = context.getApplicationContext();
        if (PackageUtil.isInMainProcess(appContext))
            MiPushClient.unregisterPush(appContext);
    }

    @Override
    public boolean checkPushNotification(Context context) {
        return true;
    }
}
