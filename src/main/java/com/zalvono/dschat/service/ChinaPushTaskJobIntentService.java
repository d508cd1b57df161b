/*
 * Queues push-related work onto a JobIntentService and runs it in the background: static helpers
 * wrap a token, message JSON or a reset request in an Intent with an action string and enqueue it,
 * and onHandleWork dispatches on that action. Registration actions store the new token in
 * PreferencesHelper and then start either a repeat pairing or a fresh one through SyncService.
 * Incoming messages are parsed with Gson into a NotificationVo and passed to the superclass
 * handler. Injection in onCreate must finish before any work is handled.
 */
package com.zalvono.dschat.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.service.PushJobIntentService;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.receiver.ChinaNotificationReceiver;

import java.util.UUID;

import javax.inject.Inject;

public class ChinaPushTaskJobIntentService extends PushJobIntentService {
    private static final String TAG = ChinaPushTaskJobIntentService.class.getSimpleName();

    /**
     * Every enqueueWork call here passes this same ID, as JobIntentService expects one fixed job
     * ID per service class.
     */
    private static final int JOB_ID = 10111;

    private static final String PUSH_KEY__APS = "aps";
    private static final String PUSH_KEY__EXTRA = "extra_data";
    private static final String PUSH_KEY__MSG = "msg";

    /**
     * Intent actions read by the switch in onHandleWork; an action not listed there is ignored.
     */
    private static final String ACTION__BAIDU_REGISTER = "ACTION__BAIDU_REGISTER";
    private static final String ACTION__XINGE_REGISTER = "ACTION__XINGE_REGISTER";
    private static final String ACTION__XIAOMI_REGISTER = "ACTION__XIAOMI_REGISTER";
    private static final String ACTION__MESSAGE_RECEIVED = "ACTION__MESSAGE_RECEIVED";
    private static final String ACTION__RESET_NOTIFICATIONS = "ACTION__RESET_NOTIFICATIONS";

    /**
     * Key for the single string payload: a registration token or the raw message JSON.
     */
    private static final String EXTRA__DATA = "EXTRA__DATA";
    private static final String EXTRA__FROM = "EXTRA__FROM";

    /**
     * Field injection through ChinaPushTaskJobIntentService_MembersInjector fills these
     * package-visible fields; they are null until onCreate has run.
     */
    @Inject
    Gson gson;
    @Inject PreferencesHelper preferencesHelper;


    /**
     * Runs on the caller's thread and only enqueues; the token is read, stored and paired later in
     * onHandleWork.
     */
    public static void generateBaiduRegisterIntent(Context context, String param) {
        Intent intent = new Intent(context, ChinaPushTaskJobIntentService.class);
        intent.setAction(ACTION__BAIDU_REGISTER);
        intent.putExtra(EXTRA__DATA, param);
        enqueueWork(context, ChinaPushTaskJobIntentService.class, JOB_ID, intent);
    }

    public static void generateXingeRegisterIntent(Context context, String param) {
        Intent intent = new Intent(context, ChinaPushTaskJobIntentService.class);
        intent.setAction(ACTION__XINGE_REGISTER);
        intent.putExtra(EXTRA__DATA, param);
        enqueueWork(context, ChinaPushTaskJobIntentService.class, JOB_ID, intent);
    }

    public static void generateXiaomiRegisterIntent(Context context, String param) {
        Intent intent = new Intent(context, ChinaPushTaskJobIntentService.class);
        intent.setAction(ACTION__XIAOMI_REGISTER);
        intent.putExtra(EXTRA__DATA, param);
        enqueueWork(context, ChinaPushTaskJobIntentService.class, JOB_ID, intent);
    }

    public static void generateMessageIntent(Context context, String param) {
        Intent intent = new Intent(context, ChinaPushTaskJobIntentService.class);
        intent.setAction(ACTION__MESSAGE_RECEIVED);
        intent.putExtra(EXTRA__DATA, param);
        enqueueWork(context, ChinaPushTaskJobIntentService.class, JOB_ID, intent);
    }

    /**
     * Carries no extra; the handler only calls the superclass clearNotification.
     */
    public static void resetNotifications(Context context) {
        Intent intent = new Intent(context, ChinaPushTaskJobIntentService.class);
        intent.setAction(ACTION__RESET_NOTIFICATIONS);
        enqueueWork(context, ChinaPushTaskJobIntentService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate and come before onHandleWork, which reads gson and
        // preferencesHelper.
        App.getInstance(this).getPushComponent().inject(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        // A null or empty action returns without work, so an Intent from elsewhere with no action
        // does nothing.
        if (TextUtils.isEmpty(action)) return;
        switch (action) {
            case ACTION__BAIDU_REGISTER: {
                // The stored token is read before it is overwritten on the next line; reversing
                // the order would make old and new always match and always choose the repeat
                // pairing.
                String oldChannelId = preferencesHelper.getBaiduChannelId();
                String channelId= intent.getStringExtra(EXTRA__DATA);
                preferencesHelper.setBaiduChannelId(channelId);
                doPairAfterGetToken(oldChannelId, channelId);
                break;
            }
            case ACTION__XINGE_REGISTER: {
                String oldTokenId = preferencesHelper.getXingeTokenId();
                String tokenId= intent.getStringExtra(EXTRA__DATA);
                preferencesHelper.setXingeTokenId(tokenId);
                doPairAfterGetToken(oldTokenId, tokenId);
                break;
            }
            case ACTION__XIAOMI_REGISTER: {
                String oldMIPushRegId = preferencesHelper.getXiaomiRegId();
                String regId= intent.getStringExtra(EXTRA__DATA);
                preferencesHelper.setXiaomiRegId(regId);
                doPairAfterGetToken(oldMIPushRegId, regId);
                break;
            }
            case ACTION__MESSAGE_RECEIVED: {
                String json = intent.getStringExtra(EXTRA__DATA);
                // Gson returns null for a null or empty string, so handleReceivedMessage can
                // receive null when the extra is missing.
                NotificationVo pushData = gson.fromJson(json, NotificationVo.class);
                handleReceivedMessage(pushData);
                break;
            }
            case ACTION__RESET_NOTIFICATIONS: {
                super.clearNotification();
                break;
            }
        }
    }

    /**
     * Do pair after receive token: pairs again when the token is unchanged, otherwise starts a new pairing.
     */
    private void doPairAfterGetToken(String oldToken, String token) {
        // Repeats the pairing only when a previous token exists and equals the new one; e.g. old
        // "abc", new "abc" calls pair, while old null or "", or old "abc", new "xyz" calls
        // initPair.
        if (!TextUtils.isEmpty(oldToken) && oldToken.equals(token)) {
            SyncService.pair(this);
        }
        else {
            SyncService.initPair(this);
        }
    }

    @Override
    protected PendingIntent getDeleteIntent() {
        Intent intent = new Intent(this, ChinaNotificationReceiver.class);
        intent.setAction("com.zalvono.dschat.receiver.ChinaNotificationReceiver.action");
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_CANCEL_CURRENT does not cancel a delete intent still attached to an earlier
        // notification.
        return PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
