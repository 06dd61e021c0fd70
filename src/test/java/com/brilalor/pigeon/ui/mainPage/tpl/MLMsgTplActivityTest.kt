/*
 * Exercises the template screen, MLMsgTplActivity, across its passed, in-review and refused tabs.
 * Each test logs in and seeds templates through the app's template view model (`createTemplate`)
 * and `PigeonBackend.review`. It then builds a fresh activity, because a page built earlier may
 * not list the new data. `tab` finds the SmsTplFragment host and waits until a child fragment of
 * the wanted type has a view. The tests check the login gate, choosing a template to send, opening
 * create and edit, deleting with a fallback choice, and a tab refreshing after a create.
 */
package com.brilalor.pigeon.ui.mainPage.tpl

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.SmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create.CreateSmsTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.inreview.InReviewSmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass.PassedSmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.refuse.RefuseSmsTplFragment
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
class MLMsgTplActivityTest : AppTest() {

    @Test
    fun homeTileListsApprovedTemplatesAndChoosingOneOpensSendPage() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Before any login, the tile leads to the login screen.
        home.tapTile("模板")
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700010101")
        home.tapTile("模板")
        val page = Robolectric.buildActivity(MLMsgTplActivity::class.java, nextStartedActivity()).setup().get()
        val passed = page.tab<PassedSmsTplFragment>().requireView()
        waitShown { passed.hasText("到站提醒") }
        assertTrue(passed.hasText("取件通知") && passed.hasText("催领提醒"))
        // Choosing a template stores it as the current choice in MSG_CONFIG and opens the send
        // screen with FROM_WHERE "tpl".
        passed.viewWithText("到站提醒").performClick()
        assertEquals("到站提醒", GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.name)
        val send = nextStartedActivity()
        assertEquals(SendMsgActivity::class.java.name, send.component!!.className)
        assertEquals("tpl", send.getStringExtra("FROM_WHERE"))
    }

    @Test
    fun inReviewTabListsOwnTemplatesAndOpensCreate() {
        login("13700010102")
        // This page is built before any template exists, so its in-review tab must show no data.
        val first = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        first.viewWithText("审核中").tap()
        val empty = first.tab<InReviewSmsTplFragment>().requireView()
        waitShown { empty.hasText("暂无数据") }

        createTemplate("待审模板", "包裹#包裹编号#到了")
        // A new page is built after the create, and it lists the new template.
        val page = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        page.viewWithText("审核中").tap()
        val inReview = page.tab<InReviewSmsTplFragment>().requireView()
        waitShown { inReview.hasText("待审模板") }
        assertTrue(inReview.hasText("包裹#包裹编号#到了"))
        // The bottom view on the in-review tab opens the create screen.
        inReview.findViewById<View>(R.id.self_sign_bottom_view).performClick()
        assertEquals(CreateSmsTplActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun refusedTabListsRefusedTemplatesAndEditOpensThemPrefilled() {
        login("13700010103")
        createTemplate("被拒模板", "快来取#取件码#")
        val before = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        before.viewWithText("未通过").tap()
        val none = before.tab<RefuseSmsTplFragment>().requireView()
        waitShown { none.hasText("暂无数据") }

        // After this review call, the template is listed on the refused tab of a newly built page.
        PigeonBackend.review("13700010103", "被拒模板", 2)
        val page = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        page.viewWithText("未通过").tap()
        val refused = page.tab<RefuseSmsTplFragment>().requireView()
        waitShown { refused.hasText("被拒模板") }
        refused.rowOf("被拒模板").findViewById<View>(R.id.edit_img_btn).performClick()
        // The edit screen is built from the intent the edit button started, and it comes filled
        // with the template's name and content.
        val edit = Robolectric.buildActivity(CreateSmsTplActivity::class.java, nextStartedActivity()).setup().get()
        assertEquals("被拒模板", edit.findViewById<EditText>(R.id.name_text).text.toString())
        assertEquals("快来取#取件码#", edit.findViewById<EditText>(R.id.sms_content_edit_text).text.toString())
    }

    @Test
    fun deleteAsksFirstAndReplacesTheDeletedChoice() {
        login("13700010104")
        createTemplate("要删的模板", "取件码#取件码#")
        // After this review call, the template is listed on the passed tab.
        PigeonBackend.review("13700010104", "要删的模板", 1)
        val page = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        val passed = page.tab<PassedSmsTplFragment>().requireView()
        waitShown { passed.hasText("要删的模板") }
        passed.viewWithText("要删的模板").performClick()
        // Choosing a template starts the send screen. That intent is consumed here so later
        // lookups do not see it.
        nextStartedActivity()
        // The built-in "取件通知" row keeps its delete button hidden.
        assertTrue(passed.rowOf("取件通知").findViewById<View>(R.id.delete_img_btn).visibility != View.VISIBLE)

        passed.rowOf("要删的模板").findViewById<View>(R.id.delete_img_btn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Cancelling the delete keeps the chosen template.
        assertEquals("要删的模板", GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.name)

        passed.rowOf("要删的模板").findViewById<View>(R.id.delete_img_btn).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitShown { !passed.hasText("要删的模板") && passed.hasText("取件通知") }
        // After the chosen template is deleted, the choice moves to "到站提醒".
        assertEquals("到站提醒", GlobalUtil.MSG_CONFIG!!.smsAndCallTpl!!.name)
    }

    @Test
    fun aVipTemplateFromTheInReviewTabRefreshesThatTab() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        login("13700010105")
        waitUntil { GlobalUtil.LOGGED_IN_USER?.account != null }
        // The logged-in account is replaced by a copy with isVip = 1 before the template page is
        // opened.
        GlobalUtil.LOGGED_IN_USER = GlobalUtil.LOGGED_IN_USER!!.apply { account = account!!.copy(isVip = 1) }
        val below = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        below.viewWithText("审核中").tap()
        val inReview = below.tab<InReviewSmsTplFragment>().requireView()
        waitShown { inReview.hasText("暂无数据") }

        inReview.findViewById<View>(R.id.self_sign_bottom_view).performClick()
        val create = Robolectric.buildActivity(CreateSmsTplActivity::class.java, nextStartedActivity()).setup().get()
        create.findViewById<EditText>(R.id.name_text).setText("会员模板")
        create.findViewById<EditText>(R.id.sms_content_edit_text).setText("请取件#取件码#")
        create.findViewById<View>(R.id.tvRightText).performClick()
        val reopened = nextStartedActivity()
        // Saving finishes the create screen and starts the template page again.
        assertTrue(create.isFinishing)
        // The template page is rebuilt from that intent. The test then expects the in-review tab
        // of the page built earlier to show the new template.
        Robolectric.buildActivity(MLMsgTplActivity::class.java, reopened).setup()
        waitShown { inReview.hasText("会员模板") }
    }

    /** Stores a template for the logged-in user through the app's template view model. */
    private fun createTemplate(name: String, content: String) {
        // The view model comes from the app's factory. The empty observer keeps its LiveData
        // active so the create result can be read.
        val vm = InjectorUtil.msgTplViewModelFactory.create(MsgTplViewModel::class.java)
        vm.createMsgTplLiveData.observeForever { }
        vm.createSmsTpl(RequestCSTplModel(name, content, 0))
        // This waits for a result whose code is "200". A failed Result never satisfies it.
        waitUntil { vm.createMsgTplLiveData.value?.getOrNull()?.code == "200" }
    }

    /**
     * The type is reified so the fragment check and the filter work on F. The first SmsTplFragment
     * is taken as the tab host, and the wait lasts until an F there has a view.
     */
    private inline fun <reified F : Fragment> MLMsgTplActivity.tab(): F {
        val pages = supportFragmentManager.fragments.filterIsInstance<SmsTplFragment>().first()
        waitUntil { pages.childFragmentManager.fragments.any { it is F && it.view != null } }
        return pages.childFragmentManager.fragments.filterIsInstance<F>().first()
    }
}
