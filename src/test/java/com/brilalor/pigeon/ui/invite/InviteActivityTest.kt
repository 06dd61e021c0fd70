/*
 * Tests the invite screen and the share sheet it opens. The first test signs up a second user with
 * the first user's id as referrer, then logs back in as the first user and checks the invite
 * count, the reward, the ranking, the rules dialog and the income screen. The second test shares
 * through the sheet twice: once with no app to share to, and once after installing the package
 * that the QQ target needs and granting storage permission. ShareAction's recorded platform, link
 * and title are what the test asserts on.
 */
package com.brilalor.pigeon.ui.invite

import android.Manifest
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.income.MyIncomeActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class InviteActivityTest : AppTest() {

    @Test
    fun invitesRankingIncomeAndRules() {
        login("13700080001")
        val inviter = GlobalUtil.LOGGED_IN_USER!!.basic.userId
        // Passing the first user's id as refer makes this new account an invitee of 13700080001.
        login("13700080002", refer = inviter.toString())
        // Logging back in as the inviter makes the invite screen show the inviter's own figures.
        login("13700080001")

        val page = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        waitUntil { page.findViewById<TextView>(R.id.tvProfitManyPeople).text.toString() == "1" }
        // One invitee earns the inviter 5 notices, the reward checked here and in the ranking
        // text.
        assertEquals("5", page.findViewById<TextView>(R.id.tvProfitText).text.toString())
        waitUntil { page.findViewById<TextView>(R.id.tvIncomeFirst).text.isNotEmpty() }
        // The ranking is read from all three places because the inviter's place among other
        // accounts is not fixed.
        val ranks = listOf(R.id.tvIncomeFirst, R.id.tvIncomeSecond, R.id.tvIncomeThird).map { page.findViewById<TextView>(it).text.toString() }
        assertTrue(ranks.contains("尾号0001 5条"))
        waitShown { page.hasText("尾号0001邀请一位新用户赚了 5 条通知") }

        page.findViewById<View>(R.id.tvRightText).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        page.findViewById<View>(R.id.viewInviteProfit).performClick()
        // The income screen is built from the intent that the click on the profit view started.
        val income = Robolectric.buildActivity(MyIncomeActivity::class.java, nextStartedActivity()).setup().get()
        val list = income.findViewById<RecyclerView>(R.id.myIncomeRecyclerview)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals("1", income.findViewById<TextView>(R.id.tvIncomeManyPeople).text.toString())
        // The invitee appears with the middle digits of the phone masked.
        income.viewWithText("137****0002")
    }

    @Test
    fun shareTheInviteLink() {
        login("13700080003")
        val user = GlobalUtil.LOGGED_IN_USER!!.basic
        val page = Robolectric.buildActivity(InviteActivity::class.java).setup().get()

        shareSheet(page).findViewById<View>(R.id.tvToWechatFriends).performClick()
        // With no sharing app installed, the toast says so and no link is recorded.
        assertEquals(page.getString(R.string.your_phone_does_not_install_wechat), ShadowToast.getTextOfLatestToast())
        assertNull(ShareAction.lastLink())

        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shareSheet(page).findViewById<View>(R.id.tvShareToQQ).performClick()
        waitUntil { ShareAction.lastPlatform() == SHARE_MEDIA.QQ }
        // The link ends with the user's id and the last four digits of the phone, here 0003 for
        // 13700080003.
        assertTrue(ShareAction.lastLink()!!.endsWith("userId=${user.userId}&suffix=0003"))
        assertEquals("邀请你使用快递员通知神器", ShareAction.lastTitle())
    }

    /**
     * Clicks the share button and returns the view of the fragment tagged share_dialog, waiting
     * until it has one; each call opens the sheet afresh.
     */
    private fun shareSheet(page: InviteActivity): View {
        page.findViewById<View>(R.id.btnInviteShare).performClick()
        var sheet: View? = null
        // The also block stores each looked-up view in sheet, so the value that ends the wait is
        // the one returned.
        waitUntil { page.supportFragmentManager.findFragmentByTag("share_dialog")?.view.also { sheet = it } != null }
        return sheet!!
    }
}
