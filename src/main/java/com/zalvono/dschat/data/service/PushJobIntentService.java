/*
 * Turns incoming push payloads into one grouped status-bar notification, but only while the app is
 * in the background and an account is stored. Subclasses pass a parsed NotificationVo to
 * handleReceivedMessage. It may decrypt the payload with the stored SAS share key, then adds the
 * item to the injected notifications list and sorts that list newest first. It then builds an
 * inbox-style notification whose tap opens MainActivity for the latest item. The list keeps
 * growing across calls until clearNotification empties it. onCreate must inject the fields before
 * any message is handled, and onHandleWork does no work here.
 */
package com.zalvono.dschat.data.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.data.vo.chat.SasEncryptVo;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;

@SuppressWarnings("WeakerAccess")
public abstract class PushJobIntentService extends JobIntentService {

    /**
     * Key exposed to subclasses; this class never reads it.
     */
    protected static final String PUSH_KEY__MSG = "msg";
    private static final String TAG = PushJobIntentService.class.getSimpleName();

    @Inject PreferencesHelper preferencesHelper;
    @Inject Gson gson;
    /**
     * Shared across calls: every handled push is kept here, and the whole list is redrawn as the
     * inbox lines each time.
     */
    @Inject List<NotificationVo> notifications;
    @Inject NotificationHelper notificationHelper;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so that the four injected fields are set before
        // handleReceivedMessage reads them; before this they are null.
        App.getInstance(this).getPushComponent().inject(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Do nothing
    }

    /**
     * Nothing happens when the app is in the foreground, no account is stored, or pushData is
     * null. Otherwise the notification is always reposted with the full accumulated list.
     */
    protected void handleReceivedMessage(NotificationVo pushData) {
        MyAccount account = preferencesHelper.getAccount();
        boolean isForeground = App.getInstance(this).isForeground();
        // If app is in foreground, then there is no need to notify user.
        if (!isForeground && account != null && pushData != null) {
            // Push notifications may be encrypted with the key shared with the SAS
            String msg = pushData.rawData;
            final String encryptedMsg = pushData.encryptedData;
            String pkString = preferencesHelper.getSasShareKey();
            // With no share key or no encrypted payload, rawData is kept as the message and a new
            // key exchange is started; the notification is still shown.
            if (TextUtils.isEmpty(pkString) || TextUtils.isEmpty(encryptedMsg)) {
                // need refresh
                SyncService.exchangeKeyWithSas(PushJobIntentService.this);
            } else {
                if (!TextUtils.isEmpty(encryptedMsg)) {
                    // The encrypted field is Base64 text of a JSON SasEncryptVo, which carries the
                    // function, ciphertext and nonce passed to decryption below.
                    byte[] base64DecodedMsg = Base64.decode(encryptedMsg.getBytes(), Base64.NO_WRAP);
                    String decodedMsgJson = new String(base64DecodedMsg, StandardCharsets.UTF_8);
                    SasEncryptVo sasEncryptVoResponse = gson.fromJson(decodedMsgJson, SasEncryptVo.class);

                    SodiumHelper sodiumHelper = new SodiumHelper();
                    try {
                        String decryptedMsg = sodiumHelper.decryptNotification(sasEncryptVoResponse.function, sasEncryptVoResponse.ciphertext, sasEncryptVoResponse.nonce, pkString);
                        // A null decryption result leaves rawData as the message.
                        if (decryptedMsg != null) {
                            msg = decryptedMsg;
                        }
                    } catch (SodiumException err) {
                        Log.e(TAG, "decrypt notification fail: ", err);
                        // On a decryption failure the error is logged and the key is exchanged
                        // again, and the raw text is still displayed.
                        SyncService.exchangeKeyWithSas(this);
                    }
                }
            }
            // new push
            pushData.message = msg;
            // Putting the new item first matters when timestamps tie or are missing:
            // Collections.sort is stable, so it stays ahead of equal elements.
            notifications.add(0, pushData);

            // sort by timestamp (new -> old)
            Collections.sort(notifications, new Comparator<NotificationVo>() {
                @Override
                public int compare(NotificationVo o1, NotificationVo o2) {
                    // Items without extraData sort after those with it, and two such items compare
                    // equal. Otherwise timestamps sort descending: timestamps 5, 9 and a null
                    // extraData end up ordered 9, 5, null.
                    if (o1.extraData == null || o2.extraData == null) {
                        if (o1.extraData == o2.extraData) {
                            return 0;
                        }
                        return o1.extraData == null ? 1 : -1;
                    } else {
                        return Long.compare(o2.extraData.timestamp, o1.extraData.timestamp);
                    }
                }
            });

            // After sorting, index 0 is the newest timestamped item, or the just-added item if no
            // item has extraData.
            NotificationVo latest = notifications.get(0);
            String message = latest.message;
            NotificationVo.ExtraDataVo extra = latest.extraData;
            Log.d(TAG, "received message: " + message);

            // Uses the total count of accumulated pushes, not just this one; three stored pushes
            // format the title with 3.
            String numOfNewMsg = String.format(Locale.getDefault(), getString(R.string.num_new_message), notifications.size());

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (extra != null) {
                MyAccount myAccount = preferencesHelper.getAccount();
                intent.putExtra("account", myAccount);
                intent.putExtra("channelId", extra.channelId);
                intent.putExtra("postId", extra.postId);
                intent.putExtra("threadId", extra.threadId);
                // To pass any extra data to Activity
            }

            // A random request code keeps this PendingIntent from matching earlier ones, so
            // FLAG_CANCEL_CURRENT does not cancel the intent of an earlier notification.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(numOfNewMsg)
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent());

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Lines follow the sorted order, newest first.
            for (NotificationVo notificationVo : notifications) {
                inboxStyle.addLine(notificationVo.message);
            }
            inboxStyle.setBigContentTitle(numOfNewMsg);
            builder.setStyle(inboxStyle);

            notificationHelper.showNotification(builder);
        }
    }

    protected void clearNotification() {
        notifications.clear();
    }

    /**
     * Attached as the notification's delete intent, so it fires when the user dismisses the
     * notification.
     */
    protected abstract PendingIntent getDeleteIntent();
}
