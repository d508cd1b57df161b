/*
 * Posts app notifications through the system NotificationManager, shaped by the user's
 * notification preferences. On Android O and later, one channel is registered when the singleton
 * is built, and every notification is tagged with that channel. On older versions each
 * notification gets lights, vibration, sound and an optional screen wake from the current
 * preferences. The two show methods differ only in the id they post under.
 */
package com.zalvono.dschat.data.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.zalvono.dschat.R;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {
    public static final String CHANNEL_ID = "ds_chat_channel";
    /**
     * Remote and local notifications use separate ids, 1024 and 0x401 (which is 1025). Posting one
     * kind therefore replaces only the earlier notification of the same kind.
     */
    private static final int NOTIFICATION_ID = 1024;
    private static final int LOCAL_NOTIFICATION_ID = 0x401;
    private final Context mContext;
    private final NotificationManager notificationManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public NotificationHelper(@ApplicationContext Context context, PreferencesHelper preferencesHelper) {
        mContext = context;
        mPreferencesHelper = preferencesHelper;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannelAfterOreo();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannelAfterOreo() {
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                mContext.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);
        // The sound preference is read only here, at construction. Android keeps a channel's sound
        // once the channel exists, so later toggles of this preference do not change it.
        if (!mPreferencesHelper.getNotificationSound()) {
            notificationChannel.setSound(null, null);
        }

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void showNotification(NotificationCompat.Builder builder) {
        Notification notification = createNotification(builder);

        if (notificationManager != null && notification != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void showLocalNotification(NotificationCompat.Builder builder) {
        Notification notification = createNotification(builder);

        if (notificationManager != null && notification != null) {
            notificationManager.notify(LOCAL_NOTIFICATION_ID, notification);
        }
    }

    private Notification createNotification(NotificationCompat.Builder builder) {
        Notification notification = null;

        // On O and later, the light, vibration, sound and screen preferences are not applied per
        // notification; only the channel id and auto-cancel are set. If notificationManager is
        // null, the older branch runs instead, even on O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            builder.setChannelId(CHANNEL_ID);
            notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            if (mPreferencesHelper.getNotificationLight()) {
                // White light, on for 500 ms and off for 2000 ms in each cycle.
                builder.setLights(Color.WHITE, 500, 2000);
            }

            notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (mPreferencesHelper.getNotificationVibration()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (mPreferencesHelper.getNotificationSound()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (mPreferencesHelper.getNotificationScreen()) {
                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // The wake lock turns the screen on and releases itself after 5000 ms. It is taken
                // only when the screen preference is set and the screen is currently off.
                if (powerManager != null && !powerManager.isScreenOn()) {
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "MyLock");
                    wakeLock.acquire(5000L);
                }
            }
        }

        return notification;
    }
}
