package com.brilalor.pigeon.ui.mainPage.statisc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.velnofen.cachemanage.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class MsgStatiscContentActivityTest : AppTest() {

    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** CacheUtil's disk layer outlives each test's application: start from a fresh install. */
    @Before
    fun freshInstall() = CacheUtil.clearAll()

    @Test
    fun homeTileShowsTodaysSmsCounts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        clickTile(main, "统计")
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700050001")
        send(0, "13910050011", "13910050012", "1391005001")
        clickTile(main, "统计")
        val stats = Robolectric.buildActivity(MsgStatiscContentActivity::class.java, nextStartedActivity()).setup().get()
        waitShown { shows(stats, today) }
        assertEquals(listOf(today, "2", "1", "0", "3"), row(stats, today))
    }

    @Test
    fun callTabShowsTodaysCallCounts() {
        login("13700050002")
        send(1, "13910050021", "1391005002")
        val stats = Robolectric.buildActivity(MsgStatiscContentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MsgStatiscContentActivity::class.java)).setup().get()
        waitShown { shows(stats, "暂无数据") }

        var tab: View = stats.viewWithText("云呼统计")
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
        waitShown { shows(stats, today) }
        assertEquals(listOf(today, "1", "1", "0", "2"), row(stats, today))
    }

    private fun clickTile(main: Activity, title: String) {
        val tile = main.viewWithText(title)
        val grid = main.findViewById<GridView>(R.id.main_page_grid)
        val position = grid.getPositionForView(tile)
        grid.performItemClick(tile, position, grid.adapter.getItemId(position))
    }

    private fun row(activity: Activity, date: String): List<String> {
        val row = activity.viewWithText(date).parent as View
        return listOf(R.id.date_label, R.id.suc_label, R.id.fail_label, R.id.un_label, R.id.total_label)
            .map { row.findViewById<TextView>(it).text.toString() }
    }

    private fun shows(activity: Activity, text: String) = runCatching { activity.viewWithText(text) }.isSuccess

}
