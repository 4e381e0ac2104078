/*
 * Reads the device's display name and hardware identifiers, fetches an image reference for the
 * device from a remote HTTP API, and posts device details back to that API. getDeviceInfo passes
 * the identifiers it reads into getDeviceImage. reportDeviceInfo serializes strings from the
 * caller to JSON and hands them to sendDeviceInfoToServer. Network work runs on Dispatchers.IO
 * with 5-second timeouts, and failures are printed and returned as null or false instead of being
 * thrown.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.os.Build
import android.provider.Settings

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object DeviceInfo {

        var api_url_base: String = "https://api-host.example/api"
        var api_device: String = "device-info"
        /**
         * Interpolated once when the object is initialized, so later assignments to api_device
         * leave this path and api_reportDevice unchanged.
         */
        var api_deviceSearch: String = "$api_device/search-device"
        var api_reportDevice: String = "$api_device/report-device-info"
        var api_version: String = "v2"

    /**
     * Tries the global device-name setting (API 24+), then the secure "device_name" setting (API
     * 29+) if the first is null or empty, and finally manufacturer and model, e.g. "Google Pixel
     * 7"; the last step guarantees a non-null result.
     */
    fun getDeviceName(context: Context): String {
        var name: String? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            name = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        }
        if (name.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            name = Settings.Secure.getString(context.contentResolver, "device_name")
        }
        if (name.isNullOrEmpty()) {
            name = Build.MANUFACTURER + " " + Build.MODEL
        }

        return name
    }


    /**
     * Returns the response's "image" string, or null when the status is not HTTP 200 or when the
     * request or JSON parsing throws.
     */
    suspend fun getDeviceImage(context: Context, codename: String, model: String, manufacturer: String): String? {
        val baseURL = "$api_url_base/$api_deviceSearch/$api_version"

        val complete_url = StringBuilder()
        val params = mutableListOf<String>()

        // Each value is URL-encoded, so "Pixel 7" becomes "Pixel+7", giving a URL of the form
        // .../device-info/search-device/v2?codename=…&model=…&manufacturer=….
        params  += "codename=" + URLEncoder.encode(codename, "UTF-8")
        params  += "model=" + URLEncoder.encode(model, "UTF-8")
        params  += "manufacturer=" + URLEncoder.encode(manufacturer, "UTF-8")

        complete_url.append(baseURL).append("?").append(params.joinToString("&"))

        var deviceImage: String? = null

        withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(complete_url.toString())
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000

                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = connection.inputStream
                        .bufferedReader()
                    val content = reader.use { it.readText() }
                    val jsonObject = JSONObject(content)
                    val image = jsonObject.optString("image")
                    // An empty "image" field means no image is known
                    deviceImage = image.ifEmpty { null }
                } else
                    println("HTTP Error: $responseCode ${connection.responseMessage} for URL: $complete_url")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
        }
        return deviceImage

    }


    /**
     * Returns [name, manufacturer, model, codename, image] in that order; null identifiers become
     * the literal "Unknown", which is also what the image search receives.
     */
    suspend fun getDeviceInfo(context: Context): Array<String?> {

        var currentDeviceInfo = withContext(Dispatchers.IO) { AndroidDeviceInfo.getCurrentDeviceInfo(context) }
        var deviceName = currentDeviceInfo.name ?: "Unknown"
        var manufacturer = currentDeviceInfo.manufacturer ?: "Unknown"
        var model = currentDeviceInfo.model ?: "Unknown"
        var codename = currentDeviceInfo.codename ?: "Unknown"
        var deviceImage = getDeviceImage(context, codename, model, manufacturer)

        return arrayOf(deviceName, manufacturer, model, codename, deviceImage)
    }

    /**
     * Returns true only if the server answers HTTP 200 to the posted JSON object with keys
     * deviceName, manufacturer, model and codename.
     */
    suspend fun reportDeviceInfo(context: Context, deviceName: String, manufacturer: String, model: String, codename: String): Boolean {
        return withContext(Dispatchers.IO) {


            val jsonData = JSONObject().apply {
                put("deviceName", deviceName)
                put("manufacturer", manufacturer)
                put("model", model)
                put("codename", codename)
            }.toString()

            sendDeviceInfoToServer(context, jsonData)
        }
    }
    private suspend fun sendDeviceInfoToServer(context: Context, jsonData: String): Boolean {
        // Unlike the search URL, this path has no api_version segment.
        val urlString = "$api_url_base/$api_reportDevice"

        return withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true

                // The body is written and the writer closed before responseCode is read, and
                // reading responseCode sends the request.
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(jsonData) }

                (connection.responseCode == HttpURLConnection.HTTP_OK)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                connection?.disconnect()
            }
        }
    }

}
