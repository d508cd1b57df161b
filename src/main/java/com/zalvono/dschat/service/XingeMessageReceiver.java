/*
 * Handles Xinge push SDK callbacks. A successful registration forwards the new token to
 * ChinaNotificationUtils. A text message with non-empty custom content is treated as a
 * conversation id and passed on to notify about a received message. The other callbacks either log
 * their outcome in Chinese or do nothing. The register, unregister and tag callbacks return early
 * when given a null context.
 */
package com.zalvono.dschat.service;

import android.content.Context;
import android.util.Log;

import com.zalvono.dschat.util.ChinaNotificationUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XingeMessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // Error code 0 means success, and only then is the token forwarded; a failure just logs
        // the code.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            ChinaNotificationUtils.registerXingeService(context,message.getToken());
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    /**
     * Click and shown events are accepted and ignored.
     */
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // The custom content carries the conversation id. When it is null or empty, the message is
        // still logged but no notification is sent.
        String conversationId = message.getCustomContent();
        if (conversationId != null && conversationId.length() != 0) {
            ChinaNotificationUtils.notifyReceivedMessage(context, conversationId);
        }
        Log.d(LogTag, text);
    }
}
