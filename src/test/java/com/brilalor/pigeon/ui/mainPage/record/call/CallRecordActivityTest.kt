package com.brilalor.pigeon.ui.mainPage.record.call

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.velnofen.cachemanage.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class CallRecordActivityTest : AppTest() {

    /** CacheUtil's disk layer outlives each test's application: start from a fresh install. */
    @Before
    fun freshInstall() = CacheUtil.clearAll()

    @Test
    fun todaysCallsAndCountsThenCachedRowsOnExpiredSession() {
        login("13700050004")
        send(1, "13910050041", "1391005004")
        val page = open()
        waitShown { shows(page, "13910050041") && shows(page, "1391005004") }
        assertEquals("今日发送:2(发送成功:1，发送失败:1)", page.findViewById<TextView>(R.id.statisc_label).text.toString())

        GlobalUtil.AUTHORIZATION = "expired"
        val again = open()
        waitShown { ShadowToast.getTextOfLatestToast() == "系统错误：登录已失效，请重新登录" }
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        assertTrue(shows(again, "13910050041"))
    }

    private fun open(): Activity = Robolectric.buildActivity(CallRecordActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CallRecordActivity::class.java)).setup().get()

    private fun shows(activity: Activity, text: String) = runCatching { activity.viewWithText(text) }.isSuccess

}
