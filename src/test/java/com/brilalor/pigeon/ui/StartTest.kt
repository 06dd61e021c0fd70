/*
 * Covers the first screens. SplashActivity either waits and then opens MainActivity, or lets the
 * user skip ahead. On a launch without agreement it shows a policy page; the test checks its link,
 * its agree and disagree buttons and the stored agreement flag. MainActivity's tabs are then
 * checked: the collection tab sends a user who is not logged in to login, the other tabs switch
 * fragments, a tutorial entry opens a web page, and back must be pressed twice to finish. The
 * agreement flag is set through SplashActivity's static setter before launches that depend on it.
 */
package com.brilalor.pigeon.ui

import android.view.View
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.minePage.MinePageFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.tutorialPage.TutorialPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun splashWaitsThenOpensMainOrSkips() {
        // With agreement given up front, the splash skips the policy page and takes its timed path
        // to MainActivity.
        SplashActivity.setAgreePolicy(true)
        val waiting = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component!!.className)
        // Finishing can come after the start request, so isFinishing is awaited rather than
        // asserted at once.
        waitUntil { waiting.isFinishing }

        val skipped = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        skipped.findViewById<View>(R.id.btn_jump_page).performClick()
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component!!.className)
        // Unlike the timed path, the skip button finishes the splash within the click itself.
        assertTrue(skipped.isFinishing)
    }

    @Test
    fun firstLaunchAsksForPolicyConsent() {
        // No setAgreePolicy call here: the policy page only appears if the flag starts out false.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.tv_policy_page_link).performClick()
        val link = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        // The url extra is compared exactly, including its trailing newline.
        assertEquals("http://policy.example/privacyPolicy/\n", link.getStringExtra("url"))

        splash.findViewById<View>(R.id.bt_policy_page_agree).performClick()
        assertTrue(SplashActivity.isAgreePolicy())
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component!!.className)

        // Cleared again so the next splash shows the policy page for the disagree path.
        SplashActivity.setAgreePolicy(false)
        val declined = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        declined.findViewById<View>(R.id.bt_policy_page_disagree).performClick()
        assertTrue(declined.isFinishing)
        assertFalse(SplashActivity.isAgreePolicy())
    }

    @Test
    fun mainTabsAndDoubleBackToExit() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.viewWithText("首页").isSelected)

        main.findViewById<View>(R.id.collectionBtnPage).performClick()
        // No login happens in this test, so the collection tab opens the login screen instead of a
        // page.
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        main.findViewById<View>(R.id.mineBtnPage).performClick()
        // Tab switches go through fragment transactions, so the test waits until the fragment is
        // visible.
        waitUntil { main.supportFragmentManager.fragments.any { it is MinePageFragment && it.isVisible } }

        main.findViewById<View>(R.id.tutorialBtnPage).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is TutorialPageFragment && it.isVisible } }
        main.viewWithText("发送通知使用教程").performClick()
        val tutorial = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, tutorial.component!!.className)
        assertEquals("https://www.app-site.example/tutorials/?type=send", tutorial.getStringExtra("url"))

        // The first back press only shows the exit toast. The second, pressed right after it,
        // finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出云鸽", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
