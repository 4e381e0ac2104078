package dev.melvoro.androiddeviceinfo

import dev.melvoro.androiddeviceinfo.stubs.DeviceApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

// How an app calls the library, against the device API stand-in in stubs/.
// Run it by name: mvn -B -ntp -q test -Dtest=DeviceInfoExample
@RunWith(RobolectricTestRunner::class)
class DeviceInfoExample {
    @Test
    fun run() = runBlocking {
        // The Android host's part: the device this runs on is a Pixel 6
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 6")
        ShadowBuild.setProduct("oriole")
        val context = RuntimeEnvironment.getApplication()

        DeviceApiStub().use { api ->
            DeviceInfo.api_url_base = api.url
            println("Current device: " + AndroidDeviceInfo.getCurrentDeviceInfo(context).name)
            println("Device name: " + DeviceInfo.getDeviceName(context))
            println("Device info: " + DeviceInfo.getDeviceInfo(context).joinToString())
            println("Reported: " + DeviceInfo.reportDeviceInfo(context, "My phone", "Google", "Pixel 6", "oriole"))
        }
    }
}
