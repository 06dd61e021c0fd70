/*
 * Opens the payment result screen the way a paid answer would and checks both kinds. payType 1
 * shows the recharge success text and leads to MainActivity. payType 0 shows the membership title
 * and leads on to InvestActivity. In both cases the back key never closes the page.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.view.View
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PayResultActivityTest : AppTest() {

    /** Only a test may call a payment paid: these pages are opened as a paid answer would open them. */
    @Test
    fun paidResultsRouteToMainOrRechargeAndBackIsBlocked() {
        val recharge = paid(1, "支付结果")
        assertEquals("充值成功，快去发短信吧！", recharge.findViewById<TextView>(R.id.tv_pay_result_img).text.toString())
        assertFalse(recharge.findViewById<View>(R.id.tv_ali_pay_result_tips).isShown)
        // Back is ignored, so the page leaves only through its button, which then finishes it.
        recharge.onBackPressed()
        assertFalse(recharge.isFinishing)
        recharge.findViewById<View>(R.id.btn_pay_result).performClick()
        assertTrue(recharge.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStartedActivity().component!!.className)

        // The title passed to start becomes the bar title, and the button offers to recharge next.
        val vip = paid(0, "会员购买成功")
        assertEquals("会员购买成功", vip.findViewById<TextView>(R.id.tvBarNavTitle).text.toString())
        assertEquals("立即充值", vip.findViewById<TextView>(R.id.btn_pay_result).text.toString())
        vip.findViewById<View>(R.id.btn_pay_result).performClick()
        assertEquals(InvestActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    private fun paid(payType: Int, title: String): PayResultActivity {
        // start gets a freshly set-up MainActivity as its context, 0 as its second argument, then
        // the payType and the bar title. The screen it opens is read back through started.
        PayResultActivity.start(Robolectric.buildActivity(MainActivity::class.java).setup().get(), 0, payType, title)
        return started(PayResultActivity::class.java)
    }
}
