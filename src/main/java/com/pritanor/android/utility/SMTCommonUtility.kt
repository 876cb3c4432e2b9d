/*
 * Tells whether the calling process is the app's main one by finding its own pid among the
 * ActivityManager's running processes and comparing that entry's name with the package name.
 */
package com.pritanor.android.utility

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.lang.ref.WeakReference

object SMTCommonUtility {

    /**
     * True only when this process is the app's main one, whose name is the package name.
     */
    fun isMainProcess(context: WeakReference<Context>): Boolean {
        // A cleared context or a missing ActivityManager counts as not main.
        val mContext = context.get() ?: return false
        val activityManager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val pid = Process.myPid()
        // The list can be null, which is read as empty; a process named like "<package>:push"
        // fails the name match.
        return activityManager.runningAppProcesses.orEmpty()
            .any { it.pid == pid && it.processName == mContext.packageName }
    }
}
