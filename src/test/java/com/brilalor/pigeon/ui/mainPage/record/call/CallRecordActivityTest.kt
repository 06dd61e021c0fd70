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

    /**
     * AppTest.waitUntil with the clock let run: a pull-to-refresh list started before its window is
     * shown begins loading 400 ms later, and its header moves by animation.
     */
    private fun waitShown(condition: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /** Sends through MessageViewModel.sendMsg a notice built as SendMsgActivity builds it; way 0 is SMS, 1 call. */
    private fun send(way: Long, vararg phones: String) {
        val vm = InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java)
        val sent = vm.sendMsgLiveData.also { it.observeForever { } }
        val info = phones.mapTo(ArrayList()) { RequestMsgModel.SendInfoList(it, RequestMsgModel.SendInfoList.KeyWords(null, "1234", null)) }
        vm.sendMsg(RequestMsgModel(null, null, "云鸽", "取件码#取件码#，请及时领取", way, info))
        waitUntil { sent.value != null }
        assertEquals("200", sent.value!!.getOrNull()!!.code)
    }
}
