/*
 * Returns Build.MANUFACTURER exactly as the device reports it, with no case folding.
 */
package com.pritanor.android.smartechpush.xiaomi.utils

import android.os.Build

object SMTXiaomiUtil {

    fun getManufacturer(): String = Build.MANUFACTURER
}
