/*
 * Handles the intents built by its static factory methods, one at a time on the worker thread of
 * an IntentService. The three register actions save a push-provider id to preferences and then
 * call SyncService.init. A received message is parsed from JSON and decrypted when a shared key
 * and encrypted data exist. It is then added to the injected notifications list, which is redrawn
 * as one inbox-style notification. That list is the state kept between intents: it keeps growing
 * until the notification's delete intent sends the reset action back here to clear it.
 */
package com.zalvono.dschat.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.data.vo.chat.SasEncryptVo;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ChinaPushTaskIntentService extends IntentService {
    /**
     * Used both as the log tag and, via super(TAG), as the name of the worker thread.
     */
    private static final String TAG = ChinaPushTaskIntentService.class.getSimpleName();

    /**
     * Each action selects one branch in onHandleIntent; EXTRA__DATA carries either a registration
     * id or the raw JSON payload.
     */
    private static final String ACTION__BAIDU_REGISTER = "ACTION__BAIDU_REGISTER";
    private static final String ACTION__XINGE_REGISTER = "ACTION__XINGE_REGISTER";
    private static final String ACTION__XIAOMI_REGISTER = "ACTION__XIAOMI_REGISTER";
    private static final String ACTION__MESSAGE_RECEIVED = "ACTION__MESSAGE_RECEIVED";
    private static final String ACTION__RESET_NOTIFICATIONS = "ACTION__RESET_NOTIFICATIONS";
    private static final String EXTRA__DATA = "EXTRA__DATA";
    private static final String EXTRA__FROM = "EXTRA__FROM";

    private static final String PUSH_KEY__APS = "aps";
    private static final String PUSH_KEY__MSG = "msg";
    private static final String PUSH_KEY__EXTRA = "extra_data";

    /**
     * The channel id travels in EXTRA__DATA and is read back by the matching register branch of
     * onHandleIntent.
     */
    public static Intent generateBaiduRegisterIntent(Context from, String channelId) {
        Intent intent = new Intent(from, ChinaPushTaskIntentService.class);
        intent.setAction(ACTION__BAIDU_REGISTER);
        intent.putExtra(EXTRA__DATA, channelId);

        return intent;
    }

    public static Intent generateXingeRegisterIntent(Context from, String channelId) {
        Intent intent = new Intent(from, ChinaPushTaskIntentService.class);
        intent.setAction(ACTION__XINGE_REGISTER);
        intent.putExtra(EXTRA__DATA, channelId);

        return intent;
    }

    public static Intent generateXiaomiRegisterIntent(Context from, String regId) {
        Intent intent = new Intent(from, ChinaPushTaskIntentService.class);
        intent.setAction(ACTION__XIAOMI_REGISTER);
        intent.putExtra(EXTRA__DATA, regId);

        return intent;
    }

    /**
     * data is the JSON text that handleReceivedMessage parses into a NotificationVo.
     */
    public static Intent generateMessageIntent(Context from, String data) {
        Intent intent = new Intent(from, ChinaPushTaskIntentService.class);
        intent.setAction(ACTION__MESSAGE_RECEIVED);
        intent.putExtra(EXTRA__DATA, data);

        return intent;
    }

    /**
     * Carries no extras; deleteIntent wraps it so that dismissing the notification empties the
     * accumulated list.
     */
    public static Intent resetNotifications(Context from) {
        Intent intent = new Intent(from, ChinaPushTaskIntentService.class);
        intent.setAction(ACTION__RESET_NOTIFICATIONS);

        return intent;
    }

    @Inject PreferencesHelper preferencesHelper;
    @Inject Gson gson;
    /**
     * Entries already shown in the current notification; its size becomes the count in the title.
     */
    @Inject List<NotificationVo> notifications;

    public ChinaPushTaskIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fields are injected here because IntentService calls onCreate before any onHandleIntent
        // call.
        App.getInstance(this).getPushComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped, and an unknown action matches no case, so nothing
        // happens.
        if (TextUtils.isEmpty(action)) return;

        switch (action) {
            case ACTION__BAIDU_REGISTER: {
                String channelId = intent.getStringExtra(EXTRA__DATA);
                // The id is saved before SyncService.init is called.
                preferencesHelper.setBaiduChannelId(channelId);
                SyncService.init(this);
                break;
            }
            case ACTION__XINGE_REGISTER: {
                String xgToken = intent.getStringExtra(EXTRA__DATA);
                preferencesHelper.setXingeTokenId(xgToken);
                SyncService.init(this);
                break;
            }
            case ACTION__XIAOMI_REGISTER: {
                String regId = intent.getStringExtra(EXTRA__DATA);
                preferencesHelper.setXiaomiRegId(regId);
                SyncService.init(this);
                break;
            }
            case ACTION__MESSAGE_RECEIVED:
                String data = intent.getStringExtra(EXTRA__DATA);
                handleReceivedMessage(data);
                break;
            case ACTION__RESET_NOTIFICATIONS:
                // After a dismissal the next message starts a fresh list, so its title count is 1.
                notifications.clear();
                break;
        }
    }

    /**
     * Returns early while the app is in the foreground, so no entry is added then.
     */
    private void handleReceivedMessage(String data) {
        // ignore push when receive when app is in foreground
        if (App.getInstance(this).isForeground())
            return;

        NotificationVo notificationVo = gson.fromJson(data, NotificationVo.class);

        // fall back to the description when there is no raw data
        String msg = notificationVo.rawData;
        if (TextUtils.isEmpty(msg)) {
            msg = notificationVo.description;
        }

        String encryptedData = notificationVo.encryptedData;
        String sharedKeyEncoded = preferencesHelper.getSasShareKey();
        // With no stored shared key, a key exchange is started and this message shows only its
        // rawData or description text; encryptedData is ignored for it.
        if (TextUtils.isEmpty(sharedKeyEncoded)) {
            SyncService.exchangeKeyWithSas(this);
        } else {
            boolean isEncrypted = !TextUtils.isEmpty(encryptedData);
            if (isEncrypted) {
                // encryptedData is Base64 of UTF-8 JSON holding the function, ciphertext and nonce
                // fields that the decryptNotification call takes.
                byte[] encrypted = Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP);
                String json = new String(encrypted, StandardCharsets.UTF_8);

                SasEncryptVo sasEncryptVo = gson.fromJson(json, SasEncryptVo.class);
                SodiumHelper sodiumHelper = new SodiumHelper();
                try {
                    String decryptMsg = sodiumHelper.decryptNotification(
                            sasEncryptVo.function,
                            sasEncryptVo.ciphertext,
                            sasEncryptVo.nonce,
                            sharedKeyEncoded);
                    // A null result keeps the plain-text fallback chosen above.
                    if (decryptMsg != null) {
                        msg = decryptMsg;
                    }
                } catch (SodiumException e) {
                    Log.e(TAG, "decrypt notification fail: ", e);
                    // regenerate the shared key when decryption failure
                    SyncService.exchangeKeyWithSas(this);
                }
            }
        }

        notificationVo.message = msg;

        // After sorting, the newest entry is first. For timestamps 100 and 250, compare returns
        // 1, so 250 sorts ahead. Index 0 then supplies the collapsed text and the tap extras.
        notifications.add(0, notificationVo);
        Collections.sort(notifications, new Comparator<NotificationVo>() {
            @Override public int compare(NotificationVo n1, NotificationVo n2) {
                if (n1.extraData == null || n2.extraData == null) {
                    return (n1.extraData == null ? 1 : 0) - (n2.extraData == null ? 1 : 0);
                }
                if (n1.extraData.timestamp == n2.extraData.timestamp) return 0;
                return n2.extraData.timestamp > n1.extraData.timestamp ? 1 : -1;
            }
        });

        // Index 0 is the newest entry after the sort, not necessarily the one just added.
        NotificationVo latest = notifications.get(0);
        NotificationVo.ExtraDataVo extraDataVo = latest.extraData;
        String message = latest.message;
        Log.d(TAG, "received message: " + message);
        // The title counts every stored entry; with two earlier entries, this third message gives
        // 3.
        String title = String.format(Locale.getDefault(), getString(R.string.num_new_message), notifications.size());
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP means a tap reuses a MainActivity that is already on top instead of stacking
        // a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Navigation extras are attached only when the newest entry has extraData; otherwise the
        // tap just opens MainActivity.
        if (extraDataVo != null) {
            MyAccount myAccount = preferencesHelper.getAccount();
            notificationIntent.putExtra("account", myAccount);
            notificationIntent.putExtra("channelId", extraDataVo.channelId);
            notificationIntent.putExtra("postId", extraDataVo.postId);
            notificationIntent.putExtra("threadId", extraDataVo.threadId);
        }
        // A fixed id makes each notify replace the one notification instead of adding more; it is
        // also the PendingIntent request code.
        int notificationId = 1024;
        // FLAG_CANCEL_CURRENT drops the previous PendingIntent, so a tap carries the newest
        // entry's extras rather than stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder =
                new android.support.v4.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent());

        // notification light options
        if (preferencesHelper.getNotificationLight()) {
            // White light, 500 ms on and 2000 ms off per blink.
            notificationBuilder.setLights(Color.WHITE, 500, 2000);
        }

        NotificationCompat.InboxStyle inboxStyle = new android.support.v4.app.NotificationCompat.InboxStyle();
        // Adds one inbox line per stored entry, in sorted order, newest first.
        for (NotificationVo notification : notifications) {
            inboxStyle.addLine(notification.message);
        }

        inboxStyle.setBigContentTitle(title);

        notificationBuilder.setStyle(inboxStyle);

        Notification notification = notificationBuilder.build();
        // remove automatically when the user selects it from the Notifications list
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // vibration options
        if (preferencesHelper.getNotificationVibration()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // sound options
        if (preferencesHelper.getNotificationSound()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // screen on options
        if (preferencesHelper.getNotificationScreen()) {
            PowerManager powerManager = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                // The wake lock turns the screen on; the 5000 ms timeout on acquire releases it
                // without an explicit release call.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyLock");
                wakeLock.acquire(5000L);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing notificationId updates the existing notification in place.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Request code 0 with no flags means a matching existing PendingIntent is reused rather than
     * recreated.
     */
    private PendingIntent deleteIntent() {
        Intent intent = ChinaPushTaskIntentService.resetNotifications(this);
        return PendingIntent.getService(this, 0, intent, 0);
    }
}
