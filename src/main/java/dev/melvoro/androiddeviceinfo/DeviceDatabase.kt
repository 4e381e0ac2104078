package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable

// The device database shipped in assets, copied once into the app's database folder
class DeviceDatabase(context: Context) : Closeable {
    private val database: SQLiteDatabase

    init {
        val file = context.getDatabasePath(DATABASE_NAME)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            context.assets.open(DATABASE_NAME).use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
        database = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
    }

    /**
     * The row whose codename and model both match, or null when there is none.
     */
    fun queryToDevice(codename: String, model: String): AndroidDeviceInfo.DeviceInfo? {
        database.rawQuery(
            "SELECT manufacturer, market_name FROM devices WHERE codename = ? AND model = ?",
            arrayOf(codename, model)
        ).use { cursor ->
            return if (cursor.moveToFirst()) {
                AndroidDeviceInfo.DeviceInfo(cursor.getString(0), cursor.getString(1), codename, model)
            } else null
        }
    }

    override fun close() {
        database.close()
    }

    companion object {
        private const val DATABASE_NAME = "devices.db"
    }
}
