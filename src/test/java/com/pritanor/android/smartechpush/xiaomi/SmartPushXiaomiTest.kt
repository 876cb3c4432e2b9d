/*
 * Robolectric tests of SmartPushXiaomi with MiPushClient as given here, covering device and MIUI
 * detection, when initialization registers and stores a token, token storage, and which payloads
 * get posted. Each test starts from cleared singletons and a fresh SmartPushXiaomi made with the
 * application context. Assertions read the SDK's preference file and the shadow
 * NotificationManager directly.
 */
package com.pritanor.android.smartechpush.xiaomi

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.pritanor.android.preference.SMTPreferenceHelper
import com.pritanor.android.smartechpush.SmartPush
import com.pritanor.android.utility.xiaomi.SMTXiaomiPushConfig
import com.xiaomi.channel.commonutils.android.Region
import com.xiaomi.mipush.sdk.MiPushClient
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class SmartPushXiaomiTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The same file SMTPreferenceHelper opens for a null name, so tests can read and seed SDK
     * values.
     */
    private val preferences =
        context.getSharedPreferences(SMTPreferenceHelper.PREFERENCE_NAME, Context.MODE_PRIVATE)
    private lateinit var xiaomi: SmartPushXiaomi

    /**
     * Carries the smtPush marker with a title and message, the shape SmartPush posts.
     */
    private fun payload(title: String) = """{"smtPush":true,"title":"$title","message":"$title text"}"""

    private fun posted() =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        // The singletons outlive a test under Robolectric: start each test without them.
        listOf(SmartPushXiaomi::class.java to "instance", SmartPushXiaomi::class.java to "mPreferences",
            SmartPush::class.java to "instance").forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Made after the reset, so this instance keeps the application context.
        xiaomi = SmartPushXiaomi.getInstance(WeakReference(context))
    }

    @Test
    fun xiaomiDeviceOnlyForMakerXiaomi() {
        ShadowBuild.setManufacturer("Google")
        assertFalse(xiaomi.isXiaomiDevice())
        ShadowBuild.setManufacturer("Xiaomi")
        assertTrue(xiaomi.isXiaomiDevice())
    }

    @Test
    fun miUiOnlyOnXiaomiWithVersionCode() {
        ShadowBuild.setManufacturer("Xiaomi")
        assertFalse(xiaomi.hasMiUi())
        ShadowSystemProperties.override("ro.miui.ui.version.code", "14")
        assertTrue(xiaomi.hasMiUi())
        ShadowBuild.setManufacturer("Google")
        assertFalse(xiaomi.hasMiUi())
    }

    @Test
    fun initializationRegistersAndStoresTheToken() {
        // A later getInstance, even with an empty reference, returns the first instance.
        assertSame(xiaomi, SmartPushXiaomi.getInstance(WeakReference(null)))
        // Entry 1 allows every device, so the device's maker does not matter here.
        val config = SMTXiaomiPushConfig(true, arrayListOf(1))
        xiaomi.register("app-id", "app-key", Region.Global)
        xiaomi.initializeXiaomiSdk(config)
        // MiPushClient.D is non-null only after registering, so this shows that initialization
        // registered.
        assertNotNull(MiPushClient.D(context))
        assertEquals(MiPushClient.D(context), xiaomi.getXiaomiPushToken())
        assertTrue(preferences.getLong("xiaomi_token_refresh_timestamp", 0L) > 0L)

        // A token 8 days old against an interval of 7 is due, so the second initialization must
        // write a newer timestamp.
        val eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)
        preferences.edit().putLong("xiaomi_token_refresh_timestamp", eightDaysAgo)
            .putInt("xiaomiTokenRefreshInterval", 7).commit()
        xiaomi.initializeXiaomiSdk(config)
        assertTrue(preferences.getLong("xiaomi_token_refresh_timestamp", 0L) > eightDaysAgo)
    }

    @Test
    fun initializationSkippedWhenDisabledOrUnregistered() {
        // With maker Google, entry 2 (maker Xiaomi) does not match.
        ShadowBuild.setManufacturer("Google")
        val enabled = SMTXiaomiPushConfig(true, arrayListOf(1))
        xiaomi.register("app-id", "app-key", Region.Global)
        // A null config, disabled push, no entries and a non-matching entry must each skip
        // initialization.
        listOf(null, SMTXiaomiPushConfig(false, arrayListOf(1)), SMTXiaomiPushConfig(true, arrayListOf()),
            SMTXiaomiPushConfig(true, arrayListOf(2))).forEach { xiaomi.initializeXiaomiSdk(it) }
        // An empty app id and then an empty app key must each stop registration as well.
        xiaomi.register("", "app-key", Region.Global)
        xiaomi.initializeXiaomiSdk(enabled)
        xiaomi.register("app-id", "", Region.Global)
        xiaomi.initializeXiaomiSdk(enabled)
        // Nothing was registered and nothing stored, and an absent token reads as an empty string.
        assertNull(MiPushClient.D(context))
        assertEquals("", xiaomi.getXiaomiPushToken())
    }

    @Test
    fun setTokenIsReadBackAndReplaced() {
        xiaomi.setXiaomiPushToken("some-token", "Global")
        assertEquals("some-token", xiaomi.getXiaomiPushToken())
        // A second token replaces the first under the same key.
        xiaomi.setXiaomiPushToken("other-token", "Global")
        assertEquals("other-token", xiaomi.getXiaomiPushToken())
    }

    @Test
    fun sdkPayloadsArePostedWithTheirTitleAndMessage() {
        // Different payload text gives different notification ids, so both stay posted.
        xiaomi.handleXiaomiNotification(payload("First"))
        xiaomi.handleXiaomiNotification(payload("Second"))
        assertEquals(
            setOf("First: First text", "Second: Second text"),
            posted().map {
                "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: " +
                    "${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
            }.toSet()
        )
    }

    @Test
    fun nothingPostedForForeignPayloadsOrWhenRenderingDisabled() {
        xiaomi.handleXiaomiNotification("""{"title":"Other"}""")
        // Text that is not JSON must post nothing and throw nothing out of the call.
        xiaomi.handleXiaomiNotification("not json")
        // Rendering turned off in preferences must block even a marked payload.
        preferences.edit().putBoolean("is_xiaomi_render_disabled", true).commit()
        xiaomi.handleXiaomiNotification(payload("First"))
        assertTrue(posted().isEmpty())
    }

    @Test
    fun onlySdkPayloadIsFromSmartech() {
        assertTrue(xiaomi.isNotificationFromSmartech(payload("First")))
        assertFalse(xiaomi.isNotificationFromSmartech("""{"title":"Other"}"""))
        // Null and text that is not JSON both count as foreign.
        assertFalse(xiaomi.isNotificationFromSmartech(null))
        assertFalse(xiaomi.isNotificationFromSmartech("not json"))
    }
}
