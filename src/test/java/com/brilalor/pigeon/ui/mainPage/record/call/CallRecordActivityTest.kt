/*
 * Checks the call record page after a login and two sends. The page lists both numbers with
 * today's totals of sent, succeeded and failed. When the session token is replaced by an invalid
 * one, reopening the page shows the session-expired toast and starts the login page, while the
 * rows are still listed.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class CallRecordActivityTest : AppTest() {

    @Test
    fun todaysCallsAndCountsThenCachedRowsOnExpiredSession() {
        login("13700050004")
        send(1, "13910050041", "1391005004")
        val page = open()
        waitShown { page.hasText("13910050041") && page.hasText("1391005004") }
        assertEquals("今日发送:2(发送成功:1，发送失败:1)", page.findViewById<TextView>(R.id.statisc_label).text.toString())
        // No row offers the picked-up marking for these records.
        assertFalse(page.hasText("标记已取件"))

        GlobalUtil.AUTHORIZATION = "expired"
        val again = open()
        waitShown { ShadowToast.getTextOfLatestToast() == "系统错误：登录已失效，请重新登录" }
        // The login page is started because the session has expired.
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        assertTrue(again.hasText("13910050041"))
    }

    private fun open(): Activity = Robolectric.buildActivity(CallRecordActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CallRecordActivity::class.java)).setup().get()
}
