/*
 * Opens settings from the mine page and checks its rows. The fast scan row asks for login first
 * and afterwards reports its permission open. The about row leads to AboutActivity, and the
 * privacy row opens a web view with the policy address. Screens after the main one are built from
 * nextStartedActivity, so each gets the intent the tapped row sent.
 */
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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class UserSettingActivityTest : AppTest() {

    @Test
    fun settingsRowsFromMine() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is MinePageFragment && it.isVisible } }
        val mine = main.supportFragmentManager.fragments.first { it is MinePageFragment }
        // The settings row sits lower in the mine list, so the list is scrolled to position 5
        // before its text is looked for.
        mine.requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(5)
        waitUntil { main.hasText("设置") }
        main.viewWithText("设置").tap()
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java, nextStartedActivity()).setup().get()

        settings.viewWithText("急速扫描").tap()
        // Without a login, fast scan starts the login page instead of answering.
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)
        login("13700060001")
        settings.viewWithText("急速扫描").tap()
        assertEquals("急速扫描权限已开放", ShadowToast.getTextOfLatestToast())

        settings.viewWithText("关于我们").tap()
        assertEquals(AboutActivity::class.java.name, nextStartedActivity().component!!.className)
        settings.viewWithText("隐私政策与服务协议").tap()
        val policy = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, policy.component!!.className)
        // The expected url ends in a line break and is matched exactly as the intent carries it.
        assertEquals("http://app.example/privacyPolicy/\n", policy.getStringExtra("url"))
    }
}
