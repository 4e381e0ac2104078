/*
 * Resolves a display name for the running device and caches it in SharedPreferences for 30 days.
 * getCurrentDeviceInfo builds a codename:model key from Build.PRODUCT and Build.MODEL and returns
 * a cached entry if it is still fresh. Otherwise it calls getDeviceInfo, which asks DeviceDatabase
 * first and falls back to AltDeviceNames. The result is written back under the same key with the
 * current time, so the cache read and write must build the key the same way.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

object AndroidDeviceInfo {
    private const val SHARED_PREF_NAME = "device_names"
    private val CACHE_DURATION = TimeUnit.DAYS.toMillis(30) // 30 days cache

    /**
     * timestamp is the time the entry was cached, in milliseconds; entries built by getDeviceInfo
     * keep the default 0, because storeDeviceInfoInCache writes its own time.
     */
    class DeviceInfo @JvmOverloads constructor(
        val manufacturer: String?,
        val marketName: String?,
        val codename: String,
        val model: String,
        val timestamp: Long = 0
    ) {
        // Reads the keys that storeDeviceInfoInCache writes; getString throws JSONException when
        // any of them is absent, and getDeviceInfoFromCache catches it.
        constructor(jsonObject: JSONObject, timestamp: Long) : this(
            jsonObject.getString("manufacturer"),
            jsonObject.getString("market_name"),
            jsonObject.getString("codename"),
            jsonObject.getString("model"),
            timestamp
        )

        // With no market name, model "Pixel 6" gives "PIXEL 6", since capitalize uppercases the
        // whole string.
        val name: String
            get() = if (marketName.isNullOrEmpty()) {
                capitalize(model)
            } else marketName
    }

    @WorkerThread
    fun getCurrentDeviceInfo(context: Context?): DeviceInfo {
        val codename = Build.PRODUCT
        val model = Build.MODEL

        // Check if we have cached information
        val cachedInfo = getDeviceInfoFromCache(context, codename, model)
        if (cachedInfo != null && isCacheValid(cachedInfo)) {
            return cachedInfo
        }

        // Cache miss or expired, fetch new information
        val deviceInfo = getDeviceInfo(context, codename, model)

        // Store in cache for future use
        storeDeviceInfoInCache(context, deviceInfo)

        return deviceInfo
    }

    @WorkerThread
    private fun getDeviceInfo(context: Context?, codename: String, model: String): DeviceInfo {
        val manufacturer = Build.MANUFACTURER

        try {
            // Any exception from opening or querying the database, including one from a null
            // context, is printed and leads to the fallback below.
            val database = DeviceDatabase(context!!)
            database.use { db ->
                val deviceInfo = db.queryToDevice(codename, model)
                if (deviceInfo != null) {
                    // Returning from inside use still closes the database.
                    return deviceInfo
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Check for alternate device names when database lookup fails
        val alternateName = AltDeviceNames.getAlternateNameOrDefault(
            capitalize(model),
            capitalize(manufacturer),
            codename,
            codename
        )
        
        // Use the alternate name (or the codename when none matches) if non-empty, otherwise model
        val finalDeviceName = if (!TextUtils.isEmpty(alternateName)) alternateName else model
        
        // Because codename is passed as the default, the name is the codename whenever no entry
        // matches, and model is used only when that is empty too. The uppercased model and
        // manufacturer still match because the lookup ignores case.
        return DeviceInfo(manufacturer, finalDeviceName, codename, model)
    }

    private fun getDeviceInfoFromCache(context: Context?, codename: String, model: String): DeviceInfo? {
        val prefs = context!!.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // This format must match storeDeviceInfoInCache; for example, codename "abc" with model
        // "Pixel 6" gives the key "abc:Pixel 6".
        val key = String.format("%s:%s", codename, model)
        val savedJson = prefs.getString(key, null)

        if (savedJson != null) {
            try {
                val jsonObject = JSONObject(savedJson)
                // A missing timestamp reads as 0, which isCacheValid treats as expired.
                val timestamp = jsonObject.optLong("timestamp", 0)
                return DeviceInfo(jsonObject, timestamp)
            } catch (e: JSONException) {
                // A corrupt or incomplete entry is deleted, so the caller fetches the info again
                // and rewrites it.
                e.printStackTrace()
                // Invalid JSON, remove from cache
                prefs.edit { remove(key) }
            }
        }
        return null
    }

    private fun isCacheValid(info: DeviceInfo): Boolean {
        val now = System.currentTimeMillis()
        // For example, an entry stored 31 days ago gives a difference above 2,592,000,000 ms, so
        // it is fetched again.
        return now - info.timestamp < CACHE_DURATION
    }

    private fun storeDeviceInfoInCache(context: Context?, info: DeviceInfo) {
        val prefs = context!!.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val key = String.format("%s:%s", info.codename, info.model)

        try {
            val json = JSONObject().apply {
                put("manufacturer", info.manufacturer)
                put("codename", info.codename)
                put("model", info.model)
                put("market_name", info.marketName)
                // The cache time is taken here rather than from info.timestamp.
                put("timestamp", System.currentTimeMillis())
            }

            prefs.edit { putString(key, json.toString()) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Locale.ROOT keeps the result independent of the device language.
     */
    private fun capitalize(str: String): String {
        return if (TextUtils.isEmpty(str)) {
            str
        } else str.uppercase(Locale.ROOT)
    }
}
