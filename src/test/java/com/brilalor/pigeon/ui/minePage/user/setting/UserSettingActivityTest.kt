package com.brilalor.pigeon.ui.minePage.user.setting

import android.view.View
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.common.WebViewActivity
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.ui.minePage.AboutActivity
import com.brilalor.pigeon.ui.minePage.MinePageFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.velnofen.cachemanage.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class UserSettingActivityTest : AppTest() {

    @Test
    fun settingsRowsFromMine() {
        CacheUtil.clearAll() // the cache on disk outlives other tests of this JVM: start logged out
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is MinePageFragment && it.isVisible } }
        val mine = main.supportFragmentManager.fragments.first { it is MinePageFragment }
        mine.requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(5)
        waitUntil { runCatching { main.viewWithText("设置") }.isSuccess }
        clickRow(main.viewWithText("设置"))
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java, nextStartedActivity()).setup().get()

        clickRow(settings.viewWithText("急速扫描"))
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        login("13700060001")
        clickRow(settings.viewWithText("急速扫描"))
        assertEquals("急速扫描权限已开放", ShadowToast.getTextOfLatestToast())

        clickRow(settings.viewWithText("关于我们"))
        assertEquals(AboutActivity::class.java.name, nextStartedActivity().component!!.className)
        clickRow(settings.viewWithText("隐私政策与服务协议"))
        val policy = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, policy.component!!.className)
        assertEquals("http://app.example/privacyPolicy/\n", policy.getStringExtra("url"))
    }

    /** Taps the list row that shows this label. */
    private fun clickRow(label: View) {
        var row = label
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
    }
}
