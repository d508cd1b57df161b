/*
 * Builds one grouped notification for incoming push messages while the app is not in the
 * foreground. notifyReceivedMessage parses the JSON payload and, through checkSasKey, replaces its
 * text with the decrypted text when possible. It then puts the entry at the head of the shared
 * notifications list, sorts that list, and shows a notification whose title counts every held
 * entry and whose inbox lines list each message. The list keeps growing across calls until
 * clearNotification empties it, and subclasses supply the intent sent when the notification is
 * dismissed.
 */
package com.zalvono.dschat.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.google.gson.Gson
import com.zalvono.dschat.App
import com.zalvono.dschat.R
import com.zalvono.dschat.data.exception.SodiumException
import com.zalvono.dschat.data.local.NotificationHelper
import com.zalvono.dschat.data.local.PreferencesHelper
import com.zalvono.dschat.data.local.SodiumHelper
import com.zalvono.dschat.data.service.SyncService
import com.zalvono.dschat.data.vo.chat.NotificationVo
import com.zalvono.dschat.data.vo.chat.SasEncryptVo
import com.zalvono.dschat.ui.activity.MainActivity

import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
abstract class PushNotificationUtils(protected var mContext: Context) {

    /**
     * Injection runs in the constructor. The lateinit fields below have no initializers, so the
     * values set here are not overwritten.
     */
    init {
        App.getInstance(this.mContext).pushComponent.inject(this)
    }

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var notificationHelper: NotificationHelper

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    /**
     * Held entries persist between calls, so each new notification shows every message received
     * since the last clear.
     */
    @Inject
    lateinit var notifications: MutableList<NotificationVo>

    /**
     * Returns the decrypted text only when both the key and the payload are non-empty and
     * decryption yields non-null. A missing key or payload, or a SodiumException, falls back to
     * initMsg and starts a key exchange. A null result falls back without starting one.
     */
    private fun checkSasKey(initMsg: String, encryptedData: String?, sasShareKey: String?): String {
        var msg = initMsg
        if (!TextUtils.isEmpty(sasShareKey) && !TextUtils.isEmpty(encryptedData)) {
            // The payload is Base64 without line wrapping, decoding to UTF-8 JSON that carries the
            // function, ciphertext and nonce.
            val base64decoded = Base64.decode(encryptedData!!.toByteArray(), Base64.NO_WRAP)
            val json = String(base64decoded, StandardCharsets.UTF_8)
            val sasEncryptVo = gson.fromJson(json, SasEncryptVo::class.java)

            val sodiumHelper = SodiumHelper()
            try {
                val tmp = sodiumHelper.decryptNotification(
                        sasEncryptVo.function,
                        sasEncryptVo.ciphertext,
                        sasEncryptVo.nonce,
                        sasShareKey)
                msg = tmp ?: initMsg
            } catch (ex: SodiumException) {
                Log.e(TAG, "decrypt notification fail: ", ex)
                SyncService.exchangeKeyWithSas(mContext)
            }

        } else {
            SyncService.exchangeKeyWithSas(mContext)
        }
        return msg
    }

    internal fun notifyReceivedMessage(messageString: String) {
        val notificationVo = gson.fromJson(messageString, NotificationVo::class.java)
        val account = preferencesHelper.account
        // Nothing happens in the foreground, without a stored account, or when the JSON parses to
        // null.
        if (!App.getInstance(mContext).isForeground && account != null && notificationVo != null) {
            val rawData: String = notificationVo.rawData
            val encryptedData = notificationVo.encryptedData
            val sasShareKey = preferencesHelper.sasShareKey
            notificationVo.message = checkSasKey(rawData, encryptedData, sasShareKey)
            notifications.add(0, notificationVo)
            // The sort is stable, so the new entry stays ahead of ties. After sorting, the head
            // can be an older entry: with a held entry that has no extra data, that entry leads,
            // not the new one with timestamp 200.
            notifications.sortWith(notificationComparator)
            // Text and deep-link data come from the sorted head, not necessarily from the message
            // just received.
            val firstMessage = notifications[0]
            val message = firstMessage.message
            val extraData = firstMessage.extraData
            Log.d(TAG, "received message: " + message)

            // The count covers all held entries, so with three held messages the format receives
            // 3.
            val title = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.num_new_message),
                    notifications.size)

            val intent = Intent(mContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Without extra data the intent only opens MainActivity, with no channel or post to
            // show.
            if (extraData != null) {
                intent.putExtra("account", preferencesHelper.account as Parcelable?)
                intent.putExtra("channelId", extraData.channelId)
                intent.putExtra("postId", extraData.postId)
                intent.putExtra("threadId", extraData.threadId)
            }

            // A random request code makes each PendingIntent distinct, so earlier ones keep their
            // own extras. FLAG_CANCEL_CURRENT replaces only one with a matching code.
            val pendingIntent = PendingIntent.getActivity(mContext,
                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT)

            val notificationBuilder = NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title).setContentText(message)
                    .setContentIntent(pendingIntent).setDeleteIntent(getDeleteIntent())

            val inboxStyle = NotificationCompat.InboxStyle()
            // One line per held entry, in sorted order.
            for (vo in notifications) {
                inboxStyle.addLine(vo.message)
            }
            inboxStyle.setBigContentTitle(title)
            notificationBuilder.setStyle(inboxStyle)

            notificationHelper.showNotification(notificationBuilder)
        }
    }

    /**
     * After this the next message is counted alone, giving a title built from 1.
     */
    internal fun clearNotification() {
        notifications.clear()
    }

    /**
     * Subclasses provide the intent that is sent when the user dismisses the notification.
     */
    protected abstract fun getDeleteIntent(): PendingIntent

    companion object {
        protected var TAG = PushNotificationUtils::class.java.simpleName

        // Newest first; entries without extra data are pushed ahead.
        private val notificationComparator = object : Comparator<NotificationVo> {
            override fun compare(o1: NotificationVo, o2: NotificationVo): Int {
                // When both entries lack extra data, compare returns 0 and the stable sort keeps
                // their existing order.
                val data1 = o1.extraData
                val data2 = o2.extraData
                // Larger timestamp sorts first: 100 vs 200 puts the 200 entry ahead.
                return if (data1 != null && data2 != null) {
                    data2.timestamp.compareTo(data1.timestamp)
                } else (data1 != null).compareTo(data2 != null)
            }
        }
    }
}
