/*
 * Eager singleton whose two entry points reach a context only through SmartPushXiaomi.instance; a
 * token goes into the SDK's own preference file, and a payload is parsed and handed to SmartPush.
 */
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
     * Stores the token where SmartPushXiaomi.getXiaomiPushToken reads it; an empty token is not
     * stored. With no back end in this module, a refreshed token is stored like any other, and the
     * region is not kept.
     */
    fun setXiaomiPushToken(token: String?, region: String?, isRefresh: Boolean) {
        val context = SmartPushXiaomi.instance?.context?.get() ?: return
        // Skipping null and empty keeps any token stored earlier, while a new one overwrites it
        // under the same key.
        if (!token.isNullOrEmpty()) {
            SMTPreferenceHelper.getAppPreferenceInstance(context, null)
                .setString("xiaomi_token_current", token)
        }
    }

    /**
     * Hands a JSON payload on to SmartPush, which shows it if it is this SDK's own.
     */
    fun handleXiaomiPushNotification(payload: String?) {
        // The weak reference itself is passed on, and SmartPush keeps whichever reference first
        // reached its getInstance.
        val context = SmartPushXiaomi.instance?.context ?: return
        if (payload != null) {
            // Text that is not JSON makes JSONObject throw JSONException, which is not caught
            // here.
            SmartPush.getInstance(context).handlePushNotification(JSONObject(payload))
        }
    }
}
