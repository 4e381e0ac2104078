/*
 * Runs getCurrentDeviceInfo under Robolectric with the Build fields set through ShadowBuild.
 * Results come from three sources: cached JSON entries in the "device_names" preferences keyed
 * "codename:model", the bundled device database, and the alternate names. When all three miss, the
 * codename and then the model are used. The cache test writes entries straight into those
 * preferences to steer which source answers.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidDeviceInfoTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("device_names", Context.MODE_PRIVATE)

    /**
     * Sets manufacturer, model and product before each lookup; the product comes back as the
     * codename.
     */
    private fun device(manufacturer: String, model: String, codename: String): AndroidDeviceInfo.DeviceInfo {
        ShadowBuild.setManufacturer(manufacturer)
        ShadowBuild.setModel(model)
        ShadowBuild.setProduct(codename)
        return AndroidDeviceInfo.getCurrentDeviceInfo(context)
    }

    @Test
    fun marketNameComesFromTheDeviceDatabase() {
        val info = device("google", "Pixel 6", "oriole")
        // The manufacturer comes back as "Google" although Build says "google", so the database
        // row's value replaces Build's.
        assertEquals(listOf("Google", "Pixel 6", "oriole", "Pixel 6"),
            listOf(info.manufacturer, info.marketName, info.codename, info.model))
    }

    @Test
    fun devicesMissingFromTheDatabaseFallBackToAlternateNamesThenCodenameThenModel() {
        assertEquals("Galaxy S24 Ultra", device("samsung", "SM-S928U", "e3qsqw").marketName)
        assertEquals("Moto G Power (2021)", device("motorola", "moto g power (2021)", "borneo_retail").marketName)
        assertEquals("Android SDK (x86_64)", device("Google", "sdk_gphone_x86_64", "").marketName)
        // The model matches no database row or alternate name, so the non-empty codename "nobody"
        // becomes the market name.
        assertEquals("nobody", device("Google", "Pixel 7", "nobody").marketName)
        // With an empty codename and no other match, the model itself is the market name.
        assertEquals("X1", device("Acme", "X1", "").marketName)
    }

    @Test
    fun cachedEntriesAreUsedForThirtyDays() {
        val now = System.currentTimeMillis()
        // Leaving the timestamp out when it is null lets the loop test an entry without one.
        fun entry(timestamp: Long?) = JSONObject().put("manufacturer", "Google").put("market_name", "Cached")
            .put("codename", "oriole").put("model", "Pixel 6").apply { timestamp?.let { put("timestamp", it) } }.toString()

        // An entry one second old is still fresh, so its "Cached" market name is returned
        // unchanged.
        prefs.edit().putString("oriole:Pixel 6", entry(now - 1000)).commit()
        assertEquals("Cached", device("Google", "Pixel 6", "oriole").marketName)

        // An entry exactly 30 days old, one without a timestamp and unparsable text are all
        // rejected. Each lookup then resolves again from the database.
        for (stale in listOf(entry(now - TimeUnit.DAYS.toMillis(30)), entry(null), "{not json")) {
            prefs.edit().putString("oriole:Pixel 6", stale).commit()
            assertEquals("Pixel 6", device("Google", "Pixel 6", "oriole").marketName)
            // The rejected entry is overwritten with the freshly resolved info.
            val stored = JSONObject(prefs.getString("oriole:Pixel 6", null)!!)
            assertEquals("Pixel 6", stored.getString("market_name"))
            // A timestamp at or after the test's start shows that the entry was rewritten at
            // lookup time.
            assertTrue(stored.getLong("timestamp") >= now)
        }
    }

    @Test
    fun nameIsTheMarketNameElseTheUppercasedModel() {
        assertEquals("Pixel 6", AndroidDeviceInfo.DeviceInfo("Google", "Pixel 6", "oriole", "Pixel 6").name)
        // A null or empty market name falls back to the model in upper case.
        assertEquals("PIXEL 6", AndroidDeviceInfo.DeviceInfo("Google", null, "oriole", "Pixel 6").name)
        assertEquals("PIXEL 6", AndroidDeviceInfo.DeviceInfo("Google", "", "oriole", "Pixel 6").name)
    }
}
