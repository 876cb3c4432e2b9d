/*
 * Wraps one SharedPreferences file: the factory opens it by name in private mode, and each
 * accessor maps to one typed call. Setters use apply, so reads in the process see a value at once
 * while the disk write runs in the background. Helpers made with the same name share data, as
 * Android keeps one SharedPreferences object per file name.
 */
package com.pritanor.android.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's values in the app's SharedPreferences, so they last between runs.
 */
class SMTPreferenceHelper private constructor(private val preferences: SharedPreferences) {

    companion object {
        /**
         * Internal so that tests in this module can open the same file directly.
         */
        internal const val PREFERENCE_NAME = "smt_preferences"

        /**
         * A null name means the SDK's own preference file.
         */
        @JvmStatic
        fun getAppPreferenceInstance(context: Context, name: String?): SMTPreferenceHelper {
            return SMTPreferenceHelper(
                context.getSharedPreferences(name ?: PREFERENCE_NAME, Context.MODE_PRIVATE)
            )
        }
    }

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun setLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    fun setString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)
}
