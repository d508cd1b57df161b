/*
 * Stores a push token from either of two push services and then starts pairing with the server. It
 * also exposes static entry points for clearing and posting notifications. Each static helper
 * builds a fresh instance around the given context and delegates to the PushNotificationUtils
 * base. registerChinaPushService swaps the stored token for its service. doPairAfterGetToken then
 * compares the old and new tokens: an unchanged non-empty token leads to SyncService.pair, and
 * anything else to SyncService.initPair.
 */
package com.zalvono.dschat.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.zalvono.dschat.data.service.SyncService
import com.zalvono.dschat.receiver.ChinaNotificationReceiver

import java.util.UUID

import javax.inject.Singleton

@Singleton
class ChinaNotificationUtils private constructor(context: Context) : PushNotificationUtils(context) {

    override fun getDeleteIntent(): PendingIntent {
        val deleteIntent = Intent(mContext, ChinaNotificationReceiver::class.java)
        deleteIntent.action = "com.zalvono.dschat.receiver.ChinaNotificationReceiver.action"
        // A random request code makes each delete intent a separate PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an existing one only if the codes collide.
        return PendingIntent.getBroadcast(mContext, UUID.randomUUID().hashCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun registerChinaPushService(service: Services, newToken: String) {
        val oldToken: String
        when (service) {
                Services.Xiaomi -> {
                oldToken = preferencesHelper.xiaomiRegId
                preferencesHelper.xiaomiRegId  = newToken
            }
                else -> {
                oldToken = preferencesHelper.xingeTokenId
                preferencesHelper.xingeTokenId = newToken
            }
        }
        doPairAfterGetToken(oldToken, newToken)
    }

    private fun doPairAfterGetToken(oldToken: String, newToken: String) {
        // Example: a first registration, with an empty old token, goes to initPair. Re-registering
        // with the same token goes to pair.
        if (!TextUtils.isEmpty(oldToken) && oldToken == newToken) {
            SyncService.pair(mContext)
        } else {
            SyncService.initPair(mContext)
        }
    }

    private enum class Services {
        Xinge,
        Xiaomi
    }

    companion object {

        @JvmStatic
        fun registerXingeService(context: Context, token: String) {
            ChinaNotificationUtils(context).registerChinaPushService(Services.Xinge, token)
        }

        @JvmStatic
        fun registerXiaomiService(context: Context, token: String) {
            ChinaNotificationUtils(context).registerChinaPushService(Services.Xiaomi, token)
        }

        @JvmStatic
        fun clearNotification(context: Context) {
            ChinaNotificationUtils(context).clearNotification()
        }

        @JvmStatic
        fun notifyReceivedMessage(context: Context, message: String) {
            ChinaNotificationUtils(context).notifyReceivedMessage(message)
        }
    }
}
