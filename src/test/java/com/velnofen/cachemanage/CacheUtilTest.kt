/*
 * Checks CacheUtil expiry and layering: a value with a lifetime in seconds is gone after it, one
 * without outlives it, a JSONObject reads back as its JSON text, and clearing memory alone loses
 * nothing.
 */
package com.velnofen.cachemanage

import com.brilalor.pigeon.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CacheUtilTest : AppTest() {

    @Test
    fun valueExpiresAfterItsSeconds() {
        CacheUtil.put("token", "abc", 1)
        CacheUtil.put("user", JSONObject().put("name", "li"))
        assertEquals("abc", CacheUtil.get("token"))
        // Waiting 1.1 s outlasts the 1-second lifetime, and clearing memory first shows the value
        // is gone from the layer behind it too.
        Thread.sleep(1100)
        CacheUtil.clearAllMemory()
        assertNull(CacheUtil.get("token"))
        assertEquals("{\"name\":\"li\"}", CacheUtil.get("user"))
    }

    @Test
    fun memoryLayerIsBackedByThePersistentOne() {
        CacheUtil.put("style", 1, 60)
        CacheUtil.put("other", "x")
        CacheUtil.clearAllMemory()
        assertEquals("1", CacheUtil.get("style"))
        CacheUtil.clear("style")
        assertNull(CacheUtil.get("style"))
        assertEquals("x", CacheUtil.get("other"))
        CacheUtil.clearAll()
        assertNull(CacheUtil.get("other"))
    }
}
