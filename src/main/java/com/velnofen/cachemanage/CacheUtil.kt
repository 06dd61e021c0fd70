/*
 * Keeps strings both in a map and in SharedPreferences, where each is stored as "expireAt:value".
 * get reads memory first, then falls back to disk and refills memory. Once an entry is past its
 * expiry, get removes it from both.
 */
package com.velnofen.cachemanage

import android.content.Context
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.extension.Const
import org.json.JSONObject

/**
 * 字符串缓存：内存一层，之下是持久的一层（SharedPreferences "MICRO_LOGIC"）。
 * saveTimeSeconds > 0 时到期后读不到；否则一直有效。
 */
object CacheUtil {

    private class Entry(val value: String, val expireAt: Long)

    private val memory = HashMap<String, Entry>()

    private val disk by lazy {
        MicroLogicApplication.context.getSharedPreferences(Const.CacheKey.CACHE_DIR, Context.MODE_PRIVATE)
    }

    fun put(key: String, value: String) = put(key, value, 0)

    fun put(key: String, value: String, saveTimeSeconds: Int) {
        // The Long multiply keeps long spans from overflowing Int. Storing 60 s at time T gives
        // expireAt T + 60000, while 0 or less gives 0, which means no expiry.
        val expireAt = if (saveTimeSeconds > 0) System.currentTimeMillis() + saveTimeSeconds * 1000L else 0L
        memory[key] = Entry(value, expireAt)
        disk.edit().putString(key, "$expireAt:$value").apply()
    }

    fun put(key: String, value: Int, saveTimeSeconds: Int) = put(key, value.toString(), saveTimeSeconds)

    fun put(key: String, value: JSONObject) = put(key, value.toString(), 0)

    fun put(key: String, value: JSONObject, saveTimeSeconds: Int) = put(key, value.toString(), saveTimeSeconds)

    fun get(key: String): String? {
        val entry = memory[key] ?: disk.getString(key, null)?.let {
            // Splitting at the first colon works because expireAt is digits only, so the value
            // itself may contain colons.
            val split = it.indexOf(':')
            Entry(it.substring(split + 1), it.substring(0, split).toLong()).also { e -> memory[key] = e }
        } ?: return null
        if (entry.expireAt != 0L && entry.expireAt <= System.currentTimeMillis()) {
            clear(key)
            return null
        }
        return entry.value
    }

    fun clear(key: String) {
        memory.remove(key)
        disk.edit().remove(key).apply()
    }

    fun clearAll() {
        memory.clear()
        disk.edit().clear().apply()
    }

    /**
     * Disk entries are kept, so later get calls load them back into memory.
     */
    fun clearAllMemory() {
        memory.clear()
    }
}
