/*
 * Follows an approved template through editing. It is created through MsgTplViewModel, set to
 * review state 1 on the backend, found in the passed tab of MLMsgTplActivity, and opened in
 * UpdateSmsTplActivity from the intent its edit button starts. Saving keeps the id and name, puts
 * the template in audit state 0, removes it from state 1, and reloads the passed list.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.update

import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.SmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass.PassedSmsTplFragment
import com.brilalor.pigeon.utils.InjectorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
class UpdateSmsTplActivityTest : AppTest() {

    @Test
    fun editingAnApprovedTemplateUpdatesItBackIntoReview() {
        login("13700010202")
        val vm = InjectorUtil.msgTplViewModelFactory.create(MsgTplViewModel::class.java)
        vm.createMsgTplLiveData.observeForever { }
        vm.createSmsTpl(RequestCSTplModel("改前的模板", "旧内容#取件码#", 0))
        waitUntil { vm.createMsgTplLiveData.value != null }
        PigeonBackend.review("13700010202", "改前的模板", 1)
        // single() throws unless exactly one own template has state 1.
        val id = stored(1).single().id

        val page = Robolectric.buildActivity(MLMsgTplActivity::class.java).setup().get()
        val pages = page.supportFragmentManager.fragments.filterIsInstance<SmsTplFragment>().first()
        waitUntil { pages.childFragmentManager.fragments.any { it is PassedSmsTplFragment && it.view != null } }
        val passed = pages.childFragmentManager.fragments.filterIsInstance<PassedSmsTplFragment>().first().requireView()
        waitShown { passed.hasText("改前的模板") }
        passed.rowOf("改前的模板").findViewById<View>(R.id.edit_img_btn).performClick()
        // The captured intent is handed to buildActivity, so the edit page receives the extras
        // that carry the old content.
        val edit = Robolectric.buildActivity(UpdateSmsTplActivity::class.java, nextStartedActivity()).setup().get()
        val content = edit.findViewById<EditText>(R.id.sms_content_edit_text)
        assertEquals("旧内容#取件码#", content.text.toString())

        content.setText("")
        edit.findViewById<View>(R.id.tvRightText).performClick()
        assertEquals("输入参数有误，请检查模板名称或模板内容是否为空", ShadowToast.getTextOfLatestToast())

        content.setText("新内容#取件码#")
        edit.findViewById<View>(R.id.tvRightText).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title)?.text?.toString() == "审核提示" }
        // Cancel on the review notice still finishes the page, because the update was already
        // sent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertTrue(edit.isFinishing)
        assertEquals(listOf(Triple(id, "改前的模板", "新内容#取件码#")), stored(0).map { Triple(it.id, it.name, it.content) })
        assertTrue(stored(1).isEmpty())
        // The passed list still shows another row, so it reloaded rather than emptied, and the
        // edited template is gone from it.
        waitShown { !passed.hasText("改前的模板") && passed.hasText("取件通知") }
    }

    /** The user's own templates in this audit state, as the stand-in answers the app's view model. */
    private fun stored(auditState: Int): List<TplAndSignatureModel.TPL> {
        val vm = InjectorUtil.msgTplViewModelFactory.create(MsgTplViewModel::class.java)
        vm.requestMsgTplLiveData.observeForever { }
        vm.requestTpl(0, auditState)
        waitUntil { vm.requestMsgTplLiveData.value != null }
        // Rows with a null userId are dropped, leaving only the user's own templates in the given
        // audit state.
        return (vm.requestMsgTplLiveData.value!!.getOrNull() as TplAndSignatureModel).data.itemList.filter { it.userId != null }
    }
}
