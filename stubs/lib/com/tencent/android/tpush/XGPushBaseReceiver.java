// Stands in for the Xinge (Tencent) push SDK's XGPushBaseReceiver: turns the stand-in XGPushManager's broadcasts
// (and PUSH_MESSAGE broadcasts carrying "content"/"custom_content") into the receiver callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String EXTRA_TYPE = "type", EXTRA_TOKEN = "token";
    static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2;

    /**
     * Only the register, unregister and text-message callbacks are ever dispatched; the tag and
     * notification callbacks are never called here, and every error code passed is 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == TYPE_REGISTER) {
                onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
            } else if (type == TYPE_UNREGISTER) {
                onUnregisterResult(context, 0);
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
