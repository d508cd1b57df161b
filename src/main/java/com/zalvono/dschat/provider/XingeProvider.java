/*
 * Push backend wrapping Tencent's XGPushManager. Registration and unregistration use the
 * application context and run only in the main process, as PackageUtil reports it, while the
 * notification check always returns true.
 */
package com.zalvono.dschat.provider;

import android.content.Context;

import com.zalvono.dschat.util.PackageUtil;
import com.tencent.android.tpush.XGPushManager;

public class XingeProvider implements IProvider {
    @Override
    public void startPushService(Context context) {
        Context appContext = context.getApplicationContext();
        if (PackageUtil.isInMainProcess(appContext))
            XGPushManager.registerPush(appContext);
    }

    @Override
    public void stopPushService(Context context) {
        Context appContext = context.getApplicationContext();
        if (PackageUtil.isInMainProcess(appContext))
            XGPushManager.unregisterPush(appContext);
    }

    @Override
    public boolean checkPushNotification(Context context) {
        return true;
    }

}
