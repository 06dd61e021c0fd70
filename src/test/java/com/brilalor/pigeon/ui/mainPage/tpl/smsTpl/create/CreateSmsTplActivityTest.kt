/*
 * Checks the create-template screen: variable buttons inserting at the cursor, the character
 * counter, the preview, clear, rejection of a blank name, and a submit that stores the template
 * and shows a review notice. stored reads the saved templates back through MsgTplViewModel, so the
 * final assertion checks what was sent rather than what the screen shows.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CreateSmsTplActivityTest : AppTest() {

    @Test
    fun variablesPreviewClearThenSubmitGoesToReview() {
        login("13700010201")
        val page = Robolectric.buildActivity(CreateSmsTplActivity::class.java).setup().get()
        val name = page.findViewById<EditText>(R.id.name_text)
        val content = page.findViewById<EditText>(R.id.sms_content_edit_text)
        val count = page.findViewById<TextView>(R.id.count_text_label)
        content.setText("您好")
        // The cursor sits after the two characters, so each variable button appends in click
        // order.
        content.setSelection(2)
        page.findViewById<View>(R.id.iv_code_btn).performClick()
        page.findViewById<View>(R.id.iv_key_btn).performClick()
        page.findViewById<View>(R.id.iv_phone_btn).performClick()
        assertEquals("您好#包裹编号##取件码##快递员手机号#", content.text.toString())
        assertEquals("24/128", count.text.toString())
        // This button inserts nothing and only toasts.
        page.findViewById<View>(R.id.iv_qr_btn).performClick()
        assertEquals("暂不支持运单号变量", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.content_preview_btn).performClick()
        val preview = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The preview puts the content after the bracketed signature label, followed by a newline.
        assertTrue(preview.startsWith("【短信签名】您好#包裹编号##取件码##快递员手机号#\n"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        page.findViewById<View>(R.id.clear_text_btn).performClick()
        assertEquals("0/128", count.text.toString())

        content.setText("请凭#取件码#取件")
        // Content alone is not enough: a blank name is rejected and nothing is stored.
        page.findViewById<View>(R.id.tvRightText).performClick()
        assertEquals("输入参数有误，请检查模板名称或模板内容是否为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, stored().size)

        name.setText("我的模板")
        page.findViewById<View>(R.id.tvRightText).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title)?.text?.toString() == "审核提示" }
        val notice = ShadowDialog.getLatestDialog()
        // Submit in the notice starts VipPageActivity and finishes this page, and the template has
        // already been saved.
        notice.findViewById<View>(R.id.submit).performClick()
        assertEquals(VipPageActivity::class.java.name, nextStartedActivity().component!!.className)
        assertTrue(page.isFinishing)
        assertEquals(listOf("我的模板" to "请凭#取件码#取件"), stored().map { it.name to it.content })
    }

    /** The user's templates in review, as the stand-in answers the app's template view model. */
    private fun stored(): List<TplAndSignatureModel.TPL> {
        val vm = InjectorUtil.msgTplViewModelFactory.create(MsgTplViewModel::class.java)
        // An observer keeps the LiveData active before the request is made. If the result is a
        // failure, getOrNull gives null and the cast throws.
        vm.requestMsgTplLiveData.observeForever { }
        vm.requestTpl(0, 0)
        waitUntil { vm.requestMsgTplLiveData.value != null }
        return (vm.requestMsgTplLiveData.value!!.getOrNull() as TplAndSignatureModel).data.itemList
    }
}
