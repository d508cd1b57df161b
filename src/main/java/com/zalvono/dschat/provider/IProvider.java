/*
 * Contract for a push-notification backend: start and stop its service, and answer a boolean
 * notification check, each given a Context.
 */
package com.zalvono.dschat.provider;

import android.content.Context;

public interface IProvider {
    public void startPushService(Context context);
    public void stopPushService(Context context);
    public boolean checkPushNotification(Context context);
}
