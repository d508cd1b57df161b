/*
 * Receives a broadcast, logs it, and passes the receiving context to
 * PackageUpdateJobIntentService.packageUpdate; the intent's contents are never read.
 */
package com.zalvono.dschat.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvono.dschat.data.service.PackageUpdateJobIntentService;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = PackageUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Package updated");
        PackageUpdateJobIntentService.packageUpdate(context);
    }

}
