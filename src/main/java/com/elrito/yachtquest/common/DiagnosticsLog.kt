package com.elrito.yachtquest.common

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Журнал диагностики для поля: строки с отметкой времени в файле приложения, переживают
 * перезапуск; настройки отдают его через «Поделиться журналом». Каждая строка идёт и в logcat.
 */
object DiagnosticsLog {
    private const val TAG = "Diag"
    private const val FILE_NAME = "diagnostics.log"

    /** Past this size the older half of the file is dropped. */
    private const val MAX_BYTES = 256 * 1024

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private var file: File? = null

    /** Opens the log file; calling it again (every onCreate does) changes nothing. */
    @Synchronized
    fun init(context: Context) {
        if (file == null) file = File(context.applicationContext.filesDir, FILE_NAME)
    }

    /** Appends one line; before [init] the line reaches logcat only. */
    @Synchronized
    fun log(tag: String, message: String) {
        Log.d(TAG, "[$tag] $message")
        val f = file ?: return
        runCatching {
            f.appendText("${timeFormat.format(Date())} [$tag] $message\n")
            if (f.length() > MAX_BYTES) {
                val text = f.readText()
                val keepFrom = text.indexOf('\n', text.length / 2) + 1
                f.writeText(text.substring(keepFrom))
            }
        }.onFailure { Log.w(TAG, "write failed: ${it.message}") }
    }

    /** The whole log, oldest line first; empty when nothing was written. */
    @Synchronized
    fun read(): String {
        val f = file ?: return ""
        return runCatching { if (f.exists()) f.readText() else "" }.getOrDefault("")
    }
}
