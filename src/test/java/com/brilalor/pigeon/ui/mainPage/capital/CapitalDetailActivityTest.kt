package com.brilalor.pigeon.ui.mainPage.capital

import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.MicroLogicNetwork
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.velnofen.cachemanage.CacheUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CapitalDetailActivityTest : AppTest() {

    /** The cache's disk layer outlives a test, so each test starts as a fresh install. */
    @Before
    fun freshInstall() = CacheUtil.clearAll()

    @Test
    fun capitalDetailListsTheBills() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tile(main, "资金明细")
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700040041")
        repeat(2) { send(0, "1390001%04d".format(it)) }
        tile(main, "资金明细")
        var intent = nextStartedActivity()
        while (intent.component?.className != CapitalDetailActivity::class.java.name) intent = nextStartedActivity()
        val detail = Robolectric.buildActivity(CapitalDetailActivity::class.java, intent).setup().get()
        val bills = detail.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            bills.adapter!!.itemCount == 2 && bills.childCount == 2
        }
        val row = bills.getChildAt(0)
        assertEquals("余额消费(短信)", row.findViewById<TextView>(R.id.title_label).text.toString())
        assertEquals("短信扣费", row.findViewById<TextView>(R.id.title_desc_label).text.toString())
        assertEquals("-0", row.findViewById<TextView>(R.id.amount_label).text.toString())
    }

    private fun tile(main: MainActivity, title: String) {
        var tile: View = main.viewWithText(title)
        while (tile.parent !is GridView) tile = tile.parent as View
        val grid = tile.parent as GridView
        grid.performItemClick(tile, grid.getPositionForView(tile), 0)
    }

}
