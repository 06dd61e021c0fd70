package com.brilalor.pigeon

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun appStarts() {
        assertEquals("云鸽", MicroLogicApplication.context.getString(R.string.app_name))
    }
}
