/*
 * Covers the VIP page: the logged-out redirect, the non-member header, the coupon strip, the terms
 * link, and a plan sheet with the yearly plan preselected. It then pays with WeChat missing, with
 * Alipay, and with WeChat installed, and each ends as an unpaid order on the backend and a failure
 * screen. vipPage opens the page from home's footer, and openPlans returns the PAY_VIP sheet's
 * window so that rows are looked up there.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.minePage.account.invest.PayResultActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w400dp-h1000dp")
class VipPageActivityTest : AppTest() {

    @Test
    fun vipPageShowsStateCouponStripPlansAndTerms() {
        val loggedOut = Robolectric.buildActivity(VipPageActivity::class.java).setup().get()
        assertTrue(loggedOut.isFinishing)
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        val page = vipPage("13700040001")
        assertEquals("13700040001", page.findViewById<TextView>(R.id.vip_phone).text.toString())
        assertEquals("立即开通", page.findViewById<TextView>(R.id.btn_vip_renew).text.toString())
        // The validity line stays hidden while the account is not a member.
        assertFalse(page.findViewById<View>(R.id.vip_time_valid).isShown)
        // Called for the lookup alone; both coupon texts must be on the page.
        page.viewWithText("会员充值满200元立减20元")
        page.viewWithText("会员充值满200元赠送30元的通知条数")

        page.findViewById<View>(R.id.tvRightText).performClick()
        val terms = nextStartedActivity()
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        // The terms page receives the agreement address in its url extra.
        assertEquals("http://vip-terms.example/membershipAgreement/", terms.getStringExtra("url"))

        val sheet = openPlans(page)
        assertEquals(listOf(false, false, true), listOf("月卡", "季卡", "年卡").map { planRadio(sheet, it).isChecked })
        assertEquals("¥128.00/年", sheet.rowOf("年卡").findViewById<TextView>(R.id.tv_vip_best_price).text.toString())
    }

    @Test
    fun buyingVipWithAlipayEndsUnpaidAndUserStaysNonVip() {
        val page = vipPage("13700040002")
        val sheet = openPlans(page)
        // With no WeChat package installed, paying only toasts and no order is created, so the
        // order list stays empty.
        sheet.rowOf("微信支付").performClick()
        sheet.findViewById<View>(R.id.pay_vip_btn).performClick()
        assertEquals("你的手机没有安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), PigeonBackend.orders("13700040002"))

        sheet.rowOf("支付宝支付").performClick()
        // Switching to Alipay and the monthly plan records one unpaid order at 15.00 and finishes
        // the VIP page.
        sheet.rowOf("月卡").performClick()
        sheet.findViewById<View>(R.id.pay_vip_btn).performClick()
        val result = started(PayResultActivity::class.java)
        assertEquals(listOf("月度会员 15.00 0 unpaid"), PigeonBackend.orders("13700040002"))
        assertTrue(page.isFinishing)
        assertEquals("会员购买失败", result.findViewById<TextView>(R.id.tvBarNavTitle).text.toString())
        assertEquals("付款失败，建议重新尝试~", result.findViewById<TextView>(R.id.tv_pay_result_img).text.toString())

        // Retrying reopens the VIP page, which still offers to join.
        result.findViewById<View>(R.id.btn_pay_result).performClick()
        val again = started(VipPageActivity::class.java)
        assertEquals("立即开通", again.findViewById<TextView>(R.id.btn_vip_renew).text.toString())
    }

    @Test
    fun weChatPayAnswerComesBackCancelled() {
        // Installing a package under WeChat's name, with a one-byte signature, lets the app take
        // the WeChat path.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(ByteArray(1))) })
        val page = vipPage("13700040003")
        val sheet = openPlans(page)
        sheet.rowOf("微信支付").performClick()
        // The preselected yearly plan is paid, so the order is recorded at 128.00.
        sheet.findViewById<View>(R.id.pay_vip_btn).performClick()
        val answer = started(WXPayEntryActivity::class.java)
        assertEquals(listOf("年度会员 128.00 1 unpaid"), PigeonBackend.orders("13700040003"))
        assertTrue(page.isFinishing)
        assertEquals("会员购买失败", answer.findViewById<TextView>(R.id.tvBarNavTitle).text.toString())
        assertEquals("付款失败，建议重新尝试~", answer.findViewById<TextView>(R.id.pay_result_text).text.toString())

        // Back does not close the result page. Only its return button does, and that starts the
        // VIP page again.
        answer.onBackPressed()
        assertFalse(answer.isFinishing)
        answer.findViewById<View>(R.id.return_btn).performClick()
        assertTrue(answer.isFinishing)
        assertEquals(VipPageActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    private fun vipPage(phone: String): VipPageActivity {
        val main = home(phone)
        main.findViewById<View>(R.id.tv_main_page_footer_vip).performClick()
        val page = started(VipPageActivity::class.java)
        // The page counts as ready once three plan types are loaded and the gift strip has at
        // least one child.
        waitUntil { page.vipTypeDataSet.size == 3 && page.findViewById<ViewGroup>(R.id.recyclerViewGift).childCount > 0 }
        return page
    }

    private fun openPlans(page: VipPageActivity): View {
        page.findViewById<View>(R.id.btn_vip_renew).performClick()
        var sheet: DialogFragment? = null
        // also captures the fragment while it is checked, and its dialog must be showing. The
        // decor view covers the whole sheet window.
        waitUntil { (page.supportFragmentManager.findFragmentByTag("PAY_VIP") as DialogFragment?).also { sheet = it }?.dialog?.isShowing == true }
        return sheet!!.dialog!!.window!!.decorView
    }

    private fun planRadio(sheet: View, name: String): RadioButton = sheet.rowOf(name).findViewById(R.id.select_vip)
}
