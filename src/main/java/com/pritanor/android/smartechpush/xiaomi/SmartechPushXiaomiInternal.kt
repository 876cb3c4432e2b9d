package com.pritanor.android.smartechpush.xiaomi

import com.pritanor.android.preference.SMTPreferenceHelper
import com.pritanor.android.smartechpush.SmartPush
import org.json.JSONObject

/**
 * Takes Xiaomi tokens and messages from SmartPushXiaomi, through the context that
 * SmartPushXiaomi.getInstance was given. Before that it does nothing.
 */
class SmartechPushXiaomiInternal private constructor() {

    companion object {
        private val instance = SmartechPushXiaomiInternal()

        @JvmStatic
        fun getInstance(): SmartechPushXiaomiInternal = instance
    }

    /**
     * Stores the token where SmartPushXiaomi.getXiaomiPushToken reads it: a new token always, an
     * unchanged one again once the refresh interval has run out. An empty token is not stored.
     */
    fun setXiaomiPushToken(token: String?, region: String?, isRefresh: Boolean) {
        val context = SmartPushXiaomi.instance?.context?.get() ?: return
        val preferences = SMTPreferenceHelper.getAppPreferenceInstance(context, null)
        if (!token.isNullOrEmpty() &&
            (isRefresh || token != preferences.getString("xiaomi_token_current", null))
        ) {
            preferences.setString("xiaomi_token_current", token)
        }
    }

    /**
     * Hands a JSON payload on to SmartPush, which shows it if it is this SDK's own.
     */
    fun handleXiaomiPushNotification(payload: String?) {
        val context = SmartPushXiaomi.instance?.context ?: return
        if (payload != null) {
            SmartPush.getInstance(context).handlePushNotification(JSONObject(payload))
        }
    }
}
