/*
 * Thin wrappers over android.util.Log: the level methods pass tag and message straight through,
 * internal logs at verbose exactly as v does, and printStackTrace logs a throwable at error level
 * under the fixed tag SMTLogger.
 */
package com.pritanor.android.logger

import android.util.Log

object SMTLogger {

    private const val TAG = "SMTLogger"

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * Messages meant for the SDK's own developers, logged at the verbose level.
     */
    fun internal(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun printStackTrace(t: Throwable) {
        Log.e(TAG, t.message, t)
    }
}
