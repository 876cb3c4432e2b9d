// Stand-in for Xiaomi's push client, which no registry here serves: the region this module names.
package com.xiaomi.channel.commonutils.android

enum class Region {
    /**
     * Xiaomi's Region also has China and others.
     */
    Global
}
