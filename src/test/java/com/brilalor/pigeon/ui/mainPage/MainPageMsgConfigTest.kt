/*
 * Checks how the home screen fills the shared message config: after login it takes the first
 * approved template and the system signature, and once a template is chosen, coming back to the
 * home screen keeps that choice.
 */
package com.brilalor.pigeon.ui.mainPage

import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class MainPageMsgConfigTest : AppTest() {

    @Test
    fun loggedInHomeGetsFirstApprovedTemplateAndSystemSignatureOnce() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(GlobalUtil.MSG_CONFIG!!.smsAndCallTpl)
        login("13700010001")
        // Pausing and resuming the home screen makes it load the config for the newly logged-in
        // user.
        home.pause().resume()
        waitUntil { GlobalUtil.MSG_CONFIG!!.smsAndCallTpl != null && GlobalUtil.MSG_CONFIG!!.signature != null }
        assertEquals("取件通知", GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.name)
        assertEquals("云鸽", GlobalUtil.MSG_CONFIG!!.signature!!.name)
        assertEquals(3, GlobalUtil.TPL_AndSignature_LIST.size)

        // Index 2 of the three loaded templates is the reminder template whose name is asserted
        // below.
        val chosen = GlobalUtil.MSG_CONFIG!!.apply { smsAndCallTpl = GlobalUtil.TPL_AndSignature_LIST[2] }
        GlobalUtil.MSG_CONFIG = chosen
        home.pause().resume()
        // Waiting for the account to load lets the resume's reload finish before checking that the
        // chosen template survived it.
        waitUntil { GlobalUtil.LOGGED_IN_USER?.account != null }
        assertEquals("催领提醒", GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.name)
    }
}
