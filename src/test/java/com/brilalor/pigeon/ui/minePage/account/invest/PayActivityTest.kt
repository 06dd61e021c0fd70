/*
 * Robolectric tests for the recharge flow: choosing or typing an amount on the invest page, the
 * pay page's preview of price, message count and coupons, and where each payment route leads. Each
 * test logs in its own phone number through home, and orders are read back from PigeonBackend for
 * that number. The helpers are called in the order the screens need: investPage taps the recharge
 * tile, payPage picks a preset and goes on to a loaded PayActivity, and couponList opens the
 * coupon sheet on a loaded pay page.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.PigeonBackend
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Runs on a tall 400dp by 1000dp screen, so more of each page and list is laid out at once.
 */
@Config(qualifiers = "w400dp-h1000dp")
class PayActivityTest : AppTest() {

    /**
     * A typed zero is refused with a toast and starts nothing. A typed 35 and the 50 preset each
     * reach the pay page with that amount.
     */
    @Test
    fun rechargeAmountFromPresetsOrTyped() {
        val main = home("13700040011")
        val invest = investPage(main)
        // Before any choice the label shows zero with two decimals, while chosen amounts later
        // show as whole numbers such as ￥35.
        assertEquals("￥0.00", invest.findViewById<TextView>(R.id.amount_label).text.toString())
        val typed = invest.findViewById<EditText>(R.id.anount_input_edit_text)
        typed.performClick()
        typed.setText("0")
        invest.findViewById<View>(R.id.pay_next_step_btn).performClick()
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast())
        // A null next started activity shows that the refused amount opened no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        typed.setText("35")
        // The preview label follows the text as it is typed, with no button press.
        assertEquals("￥35", invest.findViewById<TextView>(R.id.show_invest_amount_label).text.toString())
        invest.findViewById<View>(R.id.pay_next_step_btn).performClick()
        // Going on finishes the invest page, so the second amount needs a fresh investPage from
        // the same main screen.
        assertTrue(invest.isFinishing)
        assertEquals("￥35", started(PayActivity::class.java).findViewById<TextView>(R.id.amount_label).text.toString())

        val again = investPage(main)
        // A preset button fills the same preview label that typing does.
        again.findViewById<View>(R.id.amount_btn_50).performClick()
        assertEquals("￥50", again.findViewById<TextView>(R.id.show_invest_amount_label).text.toString())
        again.findViewById<View>(R.id.pay_next_step_btn).performClick()
        assertEquals("￥50", started(PayActivity::class.java).findViewById<TextView>(R.id.amount_label).text.toString())
    }

    /**
     * A 100 recharge shows its preview and refuses WeChat while that app is absent. With the other
     * route, it records an unpaid order and lands on a failure result whose back key is blocked.
     */
    @Test
    fun payingARechargeShowsThePreviewThenFailsUnpaid() {
        val pay = payPage(home("13700040012"), R.id.amount_btn_100)
        assertEquals("￥100", pay.findViewById<TextView>(R.id.amount_balance).text.toString())
        assertEquals("0.05元/条", pay.findViewById<TextView>(R.id.amount_price).text.toString())
        // 2000 messages is the 100 amount divided by the 0.05 price per message shown above.
        assertEquals("2000条", pay.findViewById<TextView>(R.id.amount_msg).text.toString())
        assertEquals("￥100", pay.findViewById<TextView>(R.id.real_pay_amount_label).text.toString())
        // Two coupons are offered at 100, while the coupon test below shows that a 10 recharge
        // gets none.
        assertEquals("2张可用", pay.findViewById<TextView>(R.id.coupon_select_text).text.toString())

        pay.findViewById<ViewGroup>(R.id.recyclerView).rowOf("微信支付").performClick()
        pay.findViewById<View>(R.id.pay_btn).performClick()
        // With no WeChat package installed, paying stops at a toast and leaves this number's order
        // list empty.
        assertEquals("你的手机没有安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), PigeonBackend.orders("13700040012"))

        pay.findViewById<ViewGroup>(R.id.recyclerView).rowOf("支付宝支付").performClick()
        pay.findViewById<View>(R.id.pay_btn).performClick()
        val result = started(PayResultActivity::class.java)
        // The order is recorded as unpaid before the result screen is read. Its second number is 0
        // here and 1 in the WeChat test.
        assertEquals(listOf("通知充值 100 0 unpaid"), PigeonBackend.orders("13700040012"))
        assertTrue(pay.isFinishing)
        // Nothing in this run marks the order paid, so the result screen reports failure and shows
        // its tip view.
        assertEquals("充值失败，请再次尝试~", result.findViewById<TextView>(R.id.tv_pay_result_img).text.toString())
        assertTrue(result.findViewById<View>(R.id.tv_ali_pay_result_tips).isShown)

        // Back is swallowed and the screen stays open. Its button is the way out, and it opens a
        // new invest page reset to zero.
        result.onBackPressed()
        assertFalse(result.isFinishing)
        result.findViewById<View>(R.id.btn_pay_result).performClick()
        val invest = started(InvestActivity::class.java)
        assertEquals("￥0.00", invest.findViewById<TextView>(R.id.amount_label).text.toString())
    }

    /**
     * Once a package under WeChat's name is installed, the WeChat route goes on to its answer
     * screen. That screen reports the 20 recharge as failed and leads back to InvestActivity.
     */
    @Test
    fun payingARechargeWithWeChatComesBackCancelled() {
        // The package is registered with the shadow package manager so the pay screen's installed
        // check finds it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(ByteArray(1))) })
        val pay = payPage(home("13700040014"), R.id.amount_btn_20)
        pay.findViewById<ViewGroup>(R.id.recyclerView).rowOf("微信支付").performClick()
        pay.findViewById<View>(R.id.pay_btn).performClick()
        val answer = started(WXPayEntryActivity::class.java)
        // The order is sent before the answer screen opens, again as unpaid.
        assertEquals(listOf("通知充值 20 1 unpaid"), PigeonBackend.orders("13700040014"))
        assertEquals("充值失败，请再次尝试~", answer.findViewById<TextView>(R.id.pay_result_text).text.toString())
        assertTrue(answer.findViewById<View>(R.id.tv_wx_pay_result_tips).isShown)

        // The return button finishes the pay page as well as starting a new InvestActivity.
        answer.findViewById<View>(R.id.return_btn).performClick()
        assertTrue(pay.isFinishing)
        assertEquals(InvestActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    /**
     * A 10 recharge has no coupon and a disabled coupon row. At 100, picking the 5-off coupon
     * drops the real pay amount to 95, and choosing no coupon brings back 100 and the count of
     * two.
     */
    @Test
    fun choosingACouponClaimsItAndRefreshesThePreview() {
        val main = home("13700040013")
        val small = payPage(main, R.id.amount_btn_10)
        assertEquals("无可用优惠券", small.findViewById<TextView>(R.id.coupon_select_text).text.toString())
        assertFalse(small.findViewById<View>(R.id.coupon_select_text).isEnabled)

        val pay = payPage(main, R.id.amount_btn_100)
        var list = couponList(pay)
        list.rowOf("充值立减5元").performClick()
        // The pay amount changes after the choice, so the test polls for it: 100 minus the 5
        // coupon gives ￥95.
        waitUntil { pay.findViewById<TextView>(R.id.real_pay_amount_label).text.toString() == "￥95" }
        assertEquals("充值立减5元", pay.findViewById<TextView>(R.id.coupon_select_text).text.toString())

        list = couponList(pay)
        // Reopening the sheet shows the chosen coupon as ready to use, so the choice also claimed
        // it.
        assertEquals("立即使用", list.rowOf("充值立减5元").findViewById<TextView>(R.id.use_btn).text.toString())
        // The no-coupon option sits in the sheet's layout outside the list, so it is found from
        // the list's root view.
        list.rootView.findViewById<View>(R.id.tv_nochoice_coupon).performClick()
        waitUntil { pay.findViewById<TextView>(R.id.real_pay_amount_label).text.toString() == "￥100" }
        assertEquals("2张可用", pay.findViewById<TextView>(R.id.coupon_select_text).text.toString())
    }

    /**
     * Each call starts a fresh InvestActivity from the given main screen, which is how a finished
     * one is replaced.
     */
    private fun investPage(main: MainActivity): InvestActivity {
        main.tapTile("充值")
        return started(InvestActivity::class.java)
    }

    /**
     * Walks from the main screen to PayActivity for one preset button. It returns only once the
     * message count label has text, since the page fills its preview after starting.
     */
    private fun payPage(main: MainActivity, preset: Int): PayActivity {
        val invest = investPage(main)
        invest.findViewById<View>(preset).performClick()
        invest.findViewById<View>(R.id.pay_next_step_btn).performClick()
        val pay = started(PayActivity::class.java)
        waitUntil { pay.findViewById<TextView>(R.id.amount_msg).text.isNotEmpty() }
        return pay
    }

    /**
     * Opens the coupon sheet and polls until the fragment tagged dialog exists and its dialog
     * shows. It then waits for the list to have rows, so the pay page must already be loaded.
     */
    private fun couponList(pay: PayActivity): ViewGroup {
        pay.findViewById<View>(R.id.coupon_select_text).performClick()
        var sheet: DialogFragment? = null
        // The also block stores each lookup in sheet, so the fragment from the passing check is
        // the one used below.
        waitUntil { (pay.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?).also { sheet = it }?.dialog?.isShowing == true }
        val list = sheet!!.dialog!!.findViewById<RecyclerView>(R.id.coupon_select_recyclerView)
        waitShown { list.childCount > 0 }
        return list
    }
}
