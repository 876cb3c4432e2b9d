package com.pritanor.android.utility.xiaomi

/**
 * The Xiaomi part of the push config. Each entry of enableXiaomiPushFor is 1 (every device),
 * 2 (maker Xiaomi) or 3 (MIUI).
 */
class SMTXiaomiPushConfig(
    val isXiaomiPushEnabled: Boolean,
    val enableXiaomiPushFor: ArrayList<Int>
)
