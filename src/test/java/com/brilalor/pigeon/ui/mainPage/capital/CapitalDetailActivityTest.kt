/*
 * Checks that the funds detail tile needs a login and then lists one bill for each notice sent,
 * with a text message charge shown as an amount of -0.
 */
package com.brilalor.pigeon.ui.mainPage.capital

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class CapitalDetailActivityTest : AppTest() {

    @Test
    fun capitalDetailListsTheBills() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tapTile("资金明细")
        // While logged out, the tile starts the login screen instead of the details.
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700040041")
        // Sends one notice each to 13900010000 and 13900010001, the %04d format padding 0 and 1 to
        // four digits.
        repeat(2) { send(0, "1390001%04d".format(it)) }
        main.tapTile("资金明细")
        val detail = started(CapitalDetailActivity::class.java)
        val bills = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // Both the adapter count and the laid-out children must reach 2 before a row is read.
        waitShown { bills.adapter!!.itemCount == 2 && bills.childCount == 2 }
        val row = bills.getChildAt(0)
        assertEquals("余额消费(短信)", row.findViewById<TextView>(R.id.title_label).text.toString())
        assertEquals("短信扣费", row.findViewById<TextView>(R.id.title_desc_label).text.toString())
        assertEquals("-0", row.findViewById<TextView>(R.id.amount_label).text.toString())
    }
}
