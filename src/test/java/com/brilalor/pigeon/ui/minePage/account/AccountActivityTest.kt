/*
 * Checks the wallet. It closes and opens login when logged out. For an account that referred a
 * second one, it shows zero balances, pages eleven bills ten at a time, and opens InvestActivity
 * from the top-up button.
 */
package com.brilalor.pigeon.ui.minePage.account

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.account.invest.InvestActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h1000dp")
class AccountActivityTest : AppTest() {

    @Test
    fun walletShowsTheAccountAndPagesTheBills() {
        assertTrue(Robolectric.buildActivity(AccountActivity::class.java).setup().get().isFinishing)
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        // The second account is registered with the first as referrer, and then the first logs
        // back in while MainActivity is alive; the following condition confirms the switch.
        login("13700040031")
        login("13700040032", refer = "13700040031")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login("13700040031")
        waitUntil { GlobalUtil.LOGGED_IN_USER!!.basic.phone == "13700040031" }
        // Eleven sends go to distinct numbers: it = 0 gives 13900000000 and it = 10 gives
        // 13900000010.
        repeat(11) { send(0, "1390000%04d".format(it)) }
        main.findViewById<View>(R.id.mineBtnPage).performClick()
        waitUntil { main.findViewById<View>(R.id.mine_page_layout_wallet)?.isShown == true }
        main.findViewById<View>(R.id.mine_page_layout_wallet).performClick()
        val wallet = started(AccountActivity::class.java)
        val bills = wallet.findViewById<RecyclerView>(R.id.recyclerView)
        // The first load shows ten of the eleven bills.
        waitShown { bills.adapter!!.itemCount == 10 }
        assertEquals("0.00", wallet.findViewById<TextView>(R.id.amount_label).text.toString())
        assertEquals("0.00", wallet.findViewById<TextView>(R.id.pre_av_amount_label).text.toString())
        val first = bills.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("余额消费(短信)", first.findViewById<TextView>(R.id.title_label).text.toString())
        assertEquals("-0", first.findViewById<TextView>(R.id.amount_label).text.toString())

        val more = wallet.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Loading more adds the last bill, and the refresh layout must return to
        // RefreshState.None.
        more.autoLoadMore()
        waitShown { bills.adapter!!.itemCount == 11 && more.state == RefreshState.None }

        wallet.findViewById<View>(R.id.invest_btn).performClick()
        assertEquals(InvestActivity::class.java.name, nextStartedActivity().component!!.className)
    }
}
