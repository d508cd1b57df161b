/*
 * Picks a push provider by device maker and forwards push calls to it. The constructor checks the
 * manufacturer once, keeping a Xiaomi provider on Xiaomi devices and a Xinge provider elsewhere.
 * Start, stop and check then call that provider with the stored application context.
 * getServiceProvider applies the same test statically, so its code matches the chosen provider
 * without needing an instance.
 */
package com.zalvono.dschat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.provider.IProvider;
import com.zalvono.dschat.provider.XiaomiProvider;
import com.zalvono.dschat.provider.XingeProvider;
import com.zalvono.sylib.syapi.sns.ServiceProvider;
import com.zalvono.sylib.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PushUtil {

    private static final String TAG = "PushUtil";
    private Context mContext;
    private IProvider mProvider;

    @ServiceProvider
    public static int getServiceProvider() {
        // Returns 2 in the Xiaomi case and 3 otherwise, the same split the constructor uses.
        if (isMiUi()) {
            return 2;
        } else {
            return 3;
        }
    }

    @Inject
    public PushUtil(@ApplicationContext Context context) {
        mContext = context;
        if (isMiUi()) {
            mProvider = new XiaomiProvider();
        } else {
            mProvider = new XingeProvider();
        }
    }

    public boolean checkPushNotification(Activity activity) {
        return mProvider.checkPushNotification(mContext);
    }

    public void startPushService() {
        mProvider.startPushService(mContext);
    }

    public void stopPushService() {
        mProvider.stopPushService(mContext);
    }

    public void resetNotifications() {
        // Clearing goes through ChinaNotificationUtils whichever provider was chosen, not through
        // mProvider.
        ChinaNotificationUtils.clearNotification(mContext);
    }

    public boolean supportPushNotification() {
        return true;
    }

    private static boolean isMiUi() {
        // Exact, case-sensitive match on the manufacturer string; a value such as "xiaomi" takes
        // the other branch.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    /**
     * Reads a system property through the getprop command.
     */
    private static String getSystemProperty(String key) {
        String line = null;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is kept; the result is null if exec or reading throws
            // IOException or if there is no output, and closeSilently runs in every case.
            line = input.readLine();
        } catch (IOException e) {
            Log.e(TAG, "getSystemProperty() failed: ", e);
        } finally {
            IOUtils.closeSilently(input);
        }
        return line;
    }

}
