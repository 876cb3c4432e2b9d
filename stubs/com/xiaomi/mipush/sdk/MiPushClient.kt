// Stand-in for Xiaomi's push client, which no registry here serves: the four calls this module
// makes. Registering keeps a registration id, made from the app and its keys, in the app's data.
package com.xiaomi.mipush.sdk

import android.content.Context
import com.xiaomi.channel.commonutils.android.Region
import java.util.UUID

object MiPushClient {

    private const val PREFERENCE_NAME = "mipush_stub"
    private var region: Region = Region.Global

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /** Sets the region that the next registration uses. */
    @JvmStatic
    fun Y(region: Region) {
        this.region = region
    }

    /** Registers the app and keeps its registration id and region. */
    @JvmStatic
    fun I(context: Context, appId: String, appKey: String) {
        // Here the id is made at once and offline from these inputs; Xiaomi's client gets it later
        // from its servers.
        val registration = "${context.packageName}/$appId/$appKey/${region.name}"
        preferences(context).edit()
            .putString("regId", UUID.nameUUIDFromBytes(registration.toByteArray()).toString())
            .putString("region", region.name)
            .apply()
    }

    /** The registration id, or null before registering. */
    @JvmStatic
    fun D(context: Context): String? = preferences(context).getString("regId", null)

    /** The region's name that the app registered in, or null before registering. */
    @JvmStatic
    fun y(context: Context): String? = preferences(context).getString("region", null)
}
