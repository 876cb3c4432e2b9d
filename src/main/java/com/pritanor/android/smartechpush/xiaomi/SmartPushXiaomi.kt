/*
 * Connects the app to the Xiaomi MiPush SDK through a process-wide singleton that holds a weak
 * Context reference. register stores the app id, key and region. initializeXiaomiSdk later uses
 * them, once the main-process and push-config checks pass, to call MiPushClient, read back a token
 * and region, and hand them to SmartechPushXiaomiInternal with a refresh flag based on a stored
 * timestamp. Preferences are loaded once into a shared companion field when the instance is built.
 * The other methods forward tokens and payloads or detect Xiaomi hardware and MIUI, catching every
 * Throwable and falling back to a default.
 */
package com.pritanor.android.smartechpush.xiaomi

import android.content.Context
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.preference.SMTPreferenceHelper
import com.pritanor.android.smartechpush.SmartPush
import com.pritanor.android.smartechpush.xiaomi.utils.SMTXiaomiUtil
import com.pritanor.android.utility.SMTCommonUtility
import com.pritanor.android.utility.xiaomi.SMTXiaomiPushConfig
import com.xiaomi.channel.commonutils.android.Region
import com.xiaomi.mipush.sdk.MiPushClient
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class SmartPushXiaomi private constructor(val context: WeakReference<Context>) {

    private val TAG: String = SmartPushXiaomi::class.java.simpleName
    private var XIAOMI_APP_ID: String = ""
    private var XIAOMI_APP_KEY: String = ""
    private var XIAOMI_REGION: Region = Region.Global

    companion object {
        internal var instance: SmartPushXiaomi? = null
        /**
         * Set only by buildInstance, and only if the Context is still alive then; otherwise it
         * stays null and every preference read below falls back to its default.
         */
        private var mPreferences: SMTPreferenceHelper? = null

        @JvmStatic
        fun getInstance(context: WeakReference<Context>): SmartPushXiaomi {
            // The outer check skips locking once built; the inner one stops two racing threads
            // from each building an instance. Later calls with a different Context still get the
            // first instance.
            return instance ?: synchronized(SmartPushXiaomi::class.java) {
                instance ?: buildInstance(context).also { instance = it }
            }
        }

        private fun buildInstance(contextWeakReference: WeakReference<Context>): SmartPushXiaomi {
            contextWeakReference.get()?.let { context ->
                try {
                    mPreferences = SMTPreferenceHelper.getAppPreferenceInstance(context, null)
                } catch (t: Throwable) {
                    SMTLogger.printStackTrace(t)
                }
            }
            return SmartPushXiaomi(contextWeakReference)
        }
    }

    /**
     * Must run before initializeXiaomiSdk; while the id or key is empty, initialization silently
     * does nothing.
     */
    fun register(xiaomiAppId: String, xiaomiAppKey: String, region : Region) {
        this.XIAOMI_APP_ID = xiaomiAppId
        this.XIAOMI_APP_KEY = xiaomiAppKey
        this.XIAOMI_REGION = region
    }

    private fun isXiaomiEnabledForThisDevice(pushConfig: SMTXiaomiPushConfig?): Boolean {
        // A null config, or any exception during the check, keeps Xiaomi off.
        if (pushConfig == null) return false
        return try {
            (pushConfig.isXiaomiPushEnabled && xiaomiEnabledFor(pushConfig.enableXiaomiPushFor))
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
            false
        }
    }

    // Only the first configured entry decides
    private fun xiaomiEnabledFor(devices: ArrayList<Int>): Boolean {
        return try {
            // The return inside forEach leaves the whole function on the first element: code 1
            // always enables, unknown codes disable, and an empty list reaches the false below.
            devices.forEach {
                return when (it) {
                    1 -> true
                    2 -> (SMTXiaomiUtil.getManufacturer() == "Xiaomi") // Xiaomi manufacturer
                    3 -> hasMiUi() // MiUi flag
                    else -> false
                }
            }
            false
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
            false
        }
    }


    internal fun initializeXiaomiSdk(pushConfig: SMTXiaomiPushConfig?) {
        try {
            // A non-main process or a disabled config returns before any MiPush call is made.
            if (!SMTCommonUtility.isMainProcess(context)) return
            if (!isXiaomiEnabledForThisDevice(pushConfig)) return
            SMTLogger.i(TAG, "SmartechPush Xiaomi SDK initialization started")
            val mContext = context.get()
            if (mContext != null && XIAOMI_APP_ID.isNotEmpty() && XIAOMI_APP_KEY.isNotEmpty()) {
                // The stored region and then the id and key are handed to MiPushClient before the
                // token and region are read back.
                MiPushClient.Y(XIAOMI_REGION)
                MiPushClient.I(mContext, XIAOMI_APP_ID, XIAOMI_APP_KEY)

                val token = MiPushClient.D(mContext)
                val xiaomiRegion = MiPushClient.y(mContext)

                SMTLogger.d(TAG, "Xiaomi token: $token")
                SMTLogger.d(TAG, "Xiaomi Region: $xiaomiRegion")

                var tokenRefreshTimestamp =
                    mPreferences?.getLong("xiaomi_token_refresh_timestamp", 0L) ?: 0L
                // On first run the timestamp is seeded with now, so the elapsed time below is
                // about zero and the refresh flag is false.
                if (tokenRefreshTimestamp == 0L) {
                    tokenRefreshTimestamp = System.currentTimeMillis()
                    mPreferences?.setLong(
                        "xiaomi_token_refresh_timestamp",
                        System.currentTimeMillis()
                    )
                }
                val tokenRefreshInterval = mPreferences?.getInt(
                    "xiaomiTokenRefreshInterval",
                    7
                ) ?: 7

                val currentTimeDifference = (System.currentTimeMillis() - tokenRefreshTimestamp)
                // Example with the default 7-day interval: a timestamp 8 days old gives toDays = 8
                // >= 7, so the timestamp is reset and true is passed. At 6.9 days toDays truncates
                // to 6, so false is passed and the timestamp is kept.
                if (TimeUnit.MILLISECONDS.toDays(currentTimeDifference) >= tokenRefreshInterval) {
                    mPreferences?.setLong(
                        "xiaomi_token_refresh_timestamp",
                        System.currentTimeMillis()
                    )
                    SmartechPushXiaomiInternal.getInstance()
                        .setXiaomiPushToken(token, xiaomiRegion, true)
                } else {
                    SmartechPushXiaomiInternal.getInstance()
                        .setXiaomiPushToken(token, xiaomiRegion, false)
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Always forwards with the refresh flag false, unlike initializeXiaomiSdk.
     */
    fun setXiaomiPushToken(xiaomiToken: String?, xiaomiRegion: String?) {
        try {
            SmartechPushXiaomiInternal.getInstance().setXiaomiPushToken(
                xiaomiToken,
                xiaomiRegion,
                false
            )
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    fun getXiaomiPushToken(): String {
        var token = ""
        try {
            // Returns an empty string when the Context is gone, preferences are missing or nothing
            // is stored under the key.
            context.get()?.let {
                try {
                    token = mPreferences?.getString(
                        "xiaomi_token_current",
                        ""
                    ).orEmpty()
                } catch (t: Throwable) {
                    SMTLogger.printStackTrace(t)
                }
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
        return token
    }

    fun handleXiaomiNotification(payload: String?) {
        try {
            SMTLogger.v(TAG, "Xiaomi Payload : $payload")
            // Rendering is skipped only when the stored flag is true; missing preferences count as
            // enabled.
            val isRenderingDisabled =
                mPreferences?.getBoolean("is_xiaomi_render_disabled", false) ?: false
            SMTLogger.internal(TAG, "is Xiaomi disabled on app : $isRenderingDisabled")
            if (!isRenderingDisabled) {
                SmartechPushXiaomiInternal.getInstance().handleXiaomiPushNotification(payload)
            }
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    fun isNotificationFromSmartech(extras: String?): Boolean {
        var isFromSmartech = false
        // Null extras skip the check; text that JSONObject cannot parse throws, is caught and also
        // leaves false.
        if (extras != null) {
            try {
                isFromSmartech = SmartPush.getInstance(context).isNotificationFromSmartech(JSONObject(extras))
            } catch (t: Throwable) {
                SMTLogger.printStackTrace(t)
            }
        }
        return isFromSmartech
    }

    fun isXiaomiDevice(): Boolean {
        return try {
            "Xiaomi" == SMTXiaomiUtil.getManufacturer()
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
            false
        }
    }

    fun hasMiUi(): Boolean {
        return try {
            // Non-Xiaomi devices return false without any reflection.
            if ("Xiaomi" != SMTXiaomiUtil.getManufacturer()) return false
            val propName = "ro.miui.ui.version.code"
            // Reads the MIUI version from the hidden SystemProperties class
            val miUiVersion: String? = try {
                val clazz = SmartPushXiaomi::class.java.classLoader
                    .loadClass("android.os.SystemProperties")
                val declaredMethod: Method = clazz.getDeclaredMethod("get", String::class.java)
                declaredMethod.invoke(clazz, propName) as String
            } catch (t: Throwable) {
                SMTLogger.e(TAG, "getMiUiVersion() : MiUI version not found")
                SMTLogger.printStackTrace(t)
                null
            }
            // A null or empty version, including the null from a failed reflective call, means no
            // MIUI.
            !miUiVersion.isNullOrEmpty()
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
            false
        }
    }
}
