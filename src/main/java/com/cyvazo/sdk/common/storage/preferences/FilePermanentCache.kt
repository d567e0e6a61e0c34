/*
 * Keeps the cache's JSON text in one file, reading or writing the whole file at once.
 */
package com.cyvazo.sdk.common.storage.preferences

import com.cyvazo.sdk.common.logger.Logger

import java.io.File

internal class FilePermanentCache(private val file: File) : IPermanentCache {

    /**
     * A missing file reads as an empty JSON object. A read error is logged and returns an empty
     * string.
     */
    override fun load(): String {
        if (!file.exists()) return "{}"
        return try {
            file.readText()
        } catch (e: Exception) {
            Logger.w(32768L, "Preferences") { "loadFromFile(): Failed to load from a file due to ${e.message}!" }
            ""
        }
    }

    /**
     * Write errors are logged and swallowed, so callers get no failure signal.
     */
    override fun save(jsonString: String) {
        try {
            file.writeText(jsonString)
        } catch (e: Exception) {
            Logger.w(32768L, "Preferences") { "commit(): Failed to write text due to ${e.message}!" }
        }
    }
}
