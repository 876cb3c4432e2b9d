/*
 * Posts this SDK's push payloads as system notifications through one process-wide instance that
 * holds the first caller's context weakly. handlePushNotification returns quietly when that
 * context has been collected or the payload lacks the marker. Otherwise it ensures a channel on
 * Android 8 and later, builds the notification from the payload's title and message, and posts it
 * under an id taken from the payload text.
 */
package com.pritanor.android.smartechpush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import java.lang.ref.WeakReference
import org.json.JSONObject

class SmartPush private constructor(private val context: WeakReference<Context>) {

    companion object {
        // This SDK's payloads carry the marker true, with their title and message beside it.
        private const val MARKER = "smtPush"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val CHANNEL_ID = "smt_push"
        private var instance: SmartPush? = null

        /**
         * The first caller's context is kept for the life of the process, as in SmartPushXiaomi.
         */
        @JvmStatic
        fun getInstance(context: WeakReference<Context>): SmartPush {
            return instance ?: synchronized(SmartPush::class.java) {
                instance ?: SmartPush(context).also { instance = it }
            }
        }
    }

    /**
     * optBoolean gives false when the key is missing or is not a boolean, and it also accepts the
     * string "true".
     */
    fun isNotificationFromSmartech(payload: JSONObject): Boolean = payload.optBoolean(MARKER)

    /**
     * Shows this SDK's payload as a notification with its title and message; other payloads are
     * left alone.
     */
    fun handlePushNotification(payload: JSONObject) {
        val mContext = context.get() ?: return
        if (!isNotificationFromSmartech(payload)) return
        val manager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel id that already exists does not add a second channel, so this
            // runs on every push.
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
            Notification.Builder(mContext, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(mContext)
        }
        val notification = builder.setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(payload.optString(TITLE))
            .setContentText(payload.optString(MESSAGE))
            .setAutoCancel(true)
            .build()
        // Equal payload text gives an equal id, so a repeat replaces the earlier notification,
        // while different payloads normally get different ids and stay side by side.
        manager.notify(payload.toString().hashCode(), notification)
    }
}
