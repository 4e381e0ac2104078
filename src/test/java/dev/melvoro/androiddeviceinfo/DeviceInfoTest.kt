/*
 * Exercises DeviceInfo against DeviceApiStub, an HTTP server on a free local port whose url is
 * written into DeviceInfo.api_url_base before each test. Build is set to a Google Pixel 6 with
 * codename "oriole". api_url_base and api_reportDevice are shared mutable fields on DeviceInfo, so
 * the path one test changes is restored in stopStub.
 */
package dev.melvoro.androiddeviceinfo

import android.provider.Settings
import dev.melvoro.androiddeviceinfo.stubs.DeviceApiStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test gets its own server, which stopStub
     * closes.
     */
    private val api = DeviceApiStub()
    private val pixel6Image = "https://images.example/devices/google-pixel-6.png"

    @Before
    fun pointAtStub() {
        DeviceInfo.api_url_base = api.url
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 6")
        ShadowBuild.setProduct("oriole")
    }

    @After
    fun stopStub() {
        api.close()
        DeviceInfo.api_reportDevice = "device-info/report-device-info"
    }

    @Test
    fun deviceNameComesFromGlobalThenSecureSettingsThenBuild() {
        // With neither setting present, the name is the Build manufacturer and model joined by a
        // space.
        assertEquals("Google Pixel 6", DeviceInfo.getDeviceName(context))
        Settings.Secure.putString(context.contentResolver, "device_name", "Secure name")
        assertEquals("Secure name", DeviceInfo.getDeviceName(context))
        Settings.Global.putString(context.contentResolver, Settings.Global.DEVICE_NAME, "Global name")
        assertEquals("Global name", DeviceInfo.getDeviceName(context))
        // An empty global name is skipped, so the secure setting answers again.
        Settings.Global.putString(context.contentResolver, Settings.Global.DEVICE_NAME, "")
        assertEquals("Secure name", DeviceInfo.getDeviceName(context))
    }

    @Test
    fun deviceImageIsNullUnlessTheApiAnswersWithOne() = runBlocking {
        // The server returns an image only for an exact manufacturer, model and codename match.
        assertEquals(pixel6Image, DeviceInfo.getDeviceImage(context, "oriole", "Pixel 6", "Google"))
        assertNull(DeviceInfo.getDeviceImage(context, "oriole", "Pixel 6", "Acme"))
        // The table lists this device with an empty image, and the result is null just like an
        // unknown device.
        assertNull(DeviceInfo.getDeviceImage(context, "e3qsqw", "SM-S928U", "samsung"))
        api.close()
        // With the server closed, the call returns null instead of letting an exception through.
        assertNull(DeviceInfo.getDeviceImage(context, "oriole", "Pixel 6", "Google"))
    }

    @Test
    fun deviceInfoGivesAllFiveFieldsInOrder() = runBlocking {
        // The order is name, manufacturer, model, codename, image URL. The first element is "Pixel
        // 6", not getDeviceName's "Google Pixel 6".
        assertArrayEquals(arrayOf("Pixel 6", "Google", "Pixel 6", "oriole", pixel6Image), DeviceInfo.getDeviceInfo(context))
    }

    @Test
    fun reportIsTrueOnlyWhenTheApiAnswers200() = runBlocking {
        assertTrue(DeviceInfo.reportDeviceInfo(context, "My phone", "Google", "Pixel 6", "oriole"))
        // The server keeps each accepted JSON body, and the name argument arrives as deviceName.
        assertEquals("My phone", api.reports.single().getString("deviceName"))
        // No handler exists at this path, so the server does not answer 200 and the report returns
        // false.
        DeviceInfo.api_reportDevice = "device-info/unknown"
        assertFalse(DeviceInfo.reportDeviceInfo(context, "My phone", "Google", "Pixel 6", "oriole"))
    }
}
