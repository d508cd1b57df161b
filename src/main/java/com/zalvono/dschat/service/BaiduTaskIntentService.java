/*
 * Runs push-related work one intent at a time on a background worker thread. Registration ids from
 * Baidu or Xiaomi are saved to preferences, and incoming message payloads become a single summary
 * notification. Callers build the intents with the static factory methods, and onHandleIntent
 * routes each one by its action. The injected notification list is the state shared between the
 * message and reset actions. When the user dismisses the notification, the delete intent sends the
 * reset action back here and empties that list.
 */
package com.zalvono.dschat.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Fields are filled by injection in onCreate, so they are null until then.
 */
public class BaiduTaskIntentService extends IntentService {

    @Inject PreferencesHelper preferencesHelper;
    @Inject Gson gson;
    /**
     * Newest-first list of parsed messages; it supplies the title count and every inbox line.
     */
    @Inject List<NotificationVo> notifications;

    // const
    private static final String TAG = BaiduTaskIntentService.class.getSimpleName(),
            EXTRA__FROM = "EXTRA__FROM",
            EXTRA__DATA = "EXTRA__DATA",
            ACTION__BAIDU_REGISTER = "ACTION__BAIDU_REGISTER",
            ACTION__XIAOMI_REGISTER = "ACTION__XIAOMI_REGISTER",
            ACTION__MESSAGE_RECEIVED = "ACTION__MESSAGE_RECEIVED",
            ACTION__RESET_NOTIFICATIONS = "ACTION__RESET_NOTIFICATIONS",
            // push notification key
            PUSH_KEY__APS = "aps",
            PUSH_KEY__MSG = "msg",
            PUSH_KEY__EXTRA = "extra_data";

    public BaiduTaskIntentService() {
        // The name is used for the worker thread.
        super(TAG);
    }

    /**
     * Every factory targets this service and puts its payload under EXTRA__DATA, where
     * onHandleIntent reads it back by action.
     */
    public static Intent generateBaiduRegisterIntent(Context context, String channelId) {
        Intent intent = new Intent(context, BaiduTaskIntentService.class);
        intent.setAction(ACTION__BAIDU_REGISTER);
        intent.putExtra(EXTRA__DATA, channelId);
        return intent;
    }

    public static Intent generateXiaomiRegisterIntent(Context context, String regId) {
        Intent intent = new Intent(context, BaiduTaskIntentService.class);
        intent.setAction(ACTION__XIAOMI_REGISTER);
        intent.putExtra(EXTRA__DATA, regId);
        return intent;
    }

    public static Intent generateMessageIntent(Context context, String data) {
        Intent intent = new Intent(context, BaiduTaskIntentService.class);
        intent.setAction(ACTION__MESSAGE_RECEIVED);
        intent.putExtra(EXTRA__DATA, data);
        return intent;
    }

    /**
     * Carries no extras; deleteIntent wraps it.
     */
    public static Intent resetNotifications(Context context) {
        Intent intent = new Intent(context, BaiduTaskIntentService.class);
        intent.setAction(ACTION__RESET_NOTIFICATIONS);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onHandleIntent, which dereferences the injected fields.
        App.getInstance(this).getPushComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction(), data;
        // A null or empty action is ignored, and unknown actions match no case and do nothing.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION__BAIDU_REGISTER:
                    // Whatever getStringExtra returns is stored as given, including null when the
                    // extra is absent.
                    data = intent.getStringExtra(EXTRA__DATA);
                    preferencesHelper.setBaiduChannelId(data);
                    break;
                case ACTION__XIAOMI_REGISTER:
                    data = intent.getStringExtra(EXTRA__DATA);
                    preferencesHelper.setXiaomiRegId(data);
                    break;
                case ACTION__MESSAGE_RECEIVED:
                    data = intent.getStringExtra(EXTRA__DATA);
                    handleReceivedMessage(data);
                    break;
                case ACTION__RESET_NOTIFICATIONS:
                    notifications.clear();
                    break;
            }
        }
    }

    /**
     * Messages arriving while the app is in the foreground are dropped without touching the list
     * or showing anything.
     */
    private void handleReceivedMessage(String extra) {
        App app = App.getInstance(this);
        if (!app.isForeground()) {
            NotificationVo rawMsg = gson.fromJson(extra, NotificationVo.class);
            // add to list
            notifications.add(0, rawMsg);
            // sort from latest to oldest
            Collections.sort(notifications, new Comparator<NotificationVo>() {
                @Override
                public int compare(NotificationVo lhs, NotificationVo rhs) {
                    // Null extras sort last. A lhs that is null against a non-null rhs gives 1 - 0
                    // = 1, so lhs moves back, and two nulls give 0.
                    if (lhs.extraData == null || rhs.extraData == null)
                        return (lhs.extraData == null ? 1 : 0) - (rhs.extraData == null ? 1 : 0);
                    // The larger timestamp sorts first. For example, 200 against 100 gives -1,
                    // so the message stamped 200 sorts ahead.
                    return lhs.extraData.timestamp > rhs.extraData.timestamp ? -1
                            : (lhs.extraData.timestamp < rhs.extraData.timestamp ? 1 : 0);
                }
            });
            // get latest message
            NotificationVo current = notifications.get(0);
            // This may be null, in which case the chat intent carries no extras.
            NotificationVo.ExtraDataVo extraData = current.extraData;

            // rawData is preferred, with description as the fallback when rawData is null or
            // empty.
            String msg = current.rawData;
            if (TextUtils.isEmpty(msg)) msg = current.description;
            Log.d(TAG, "received message: "+msg);
            // The title is filled with the list size, so three stored messages put 3 into the
            // format string.
            String title = String.format(Locale.getDefault(),
                    getString(R.string.num_new_message),
                    notifications.size()
            );

            // goto chat room
            Intent goChatIntent = new Intent(this, MainActivity.class);
            // An existing MainActivity at the top of the stack is reused instead of stacking a new
            // copy.
            goChatIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // add extra data
            if (extraData != null) {
                MyAccount account = preferencesHelper.getAccount();
                goChatIntent.putExtra("account", account);
                goChatIntent.putExtra("channelId", extraData.channelId);
                goChatIntent.putExtra("postId", extraData.postId);
                goChatIntent.putExtra("threadId", extraData.threadId);
            }
            // FLAG_CANCEL_CURRENT discards the earlier PendingIntent for request code 1024, so the
            // newest message's extras are the ones delivered.
            PendingIntent goChat = PendingIntent.getActivity(
                    this,
                    1024,
                    goChatIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            // generate notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(goChat)
                    .setDeleteIntent(deleteIntent());
            NotificationCompat.InboxStyle builderStyle =  new NotificationCompat.InboxStyle();
            // One line per stored message, newest first, taken from description rather than
            // rawData.
            for (NotificationVo item : notifications) builderStyle.addLine(item.description);
            builderStyle.setBigContentTitle(title);
            builder.setStyle(builderStyle);
            // notify
            Notification notify = builder.build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notify.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                    | Notification.DEFAULT_LIGHTS;
            NotificationManager nm = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // The fixed id 1024 makes each new message replace the previous notification rather
            // than add another.
            nm.notify(1024, notify);
        }
    }

    /**
     * When the notification is dismissed, the system starts this service with the reset action.
     * That clears the list, so the next message's count starts again at 1.
     */
    private PendingIntent deleteIntent() {
        Intent intent = resetNotifications(this);
        return PendingIntent.getService(this, 0, intent, 0);
    }
}
