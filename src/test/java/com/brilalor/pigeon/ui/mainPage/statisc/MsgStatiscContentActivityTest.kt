/*
 * Checks that the statistics screen shows today's counts. One test goes through the home tile,
 * with a login gate, after sending SMS. The other opens the screen directly and switches to the
 * call tab after sending calls. `row` reads the date, success, failed, pending and total labels of
 * the row whose date label shows today.
 */
package com.brilalor.pigeon.ui.mainPage.statisc

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date

class MsgStatiscContentActivityTest : AppTest() {

    /**
     * Today's date in the yyyy-MM-dd form the date label uses. It is fixed when the test instance
     * is created.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Test
    fun homeTileShowsTodaysSmsCounts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Before any login, the tile leads to the login screen.
        main.tapTile("统计")
        assertEquals(UserLoginActivity::class.java.name, nextStartedActivity().component!!.className)

        login("13700050001")
        send(0, "13910050011", "13910050012", "1391005001")
        main.tapTile("统计")
        val stats = Robolectric.buildActivity(MsgStatiscContentActivity::class.java, nextStartedActivity()).setup().get()
        waitShown { stats.hasText(today) }
        // Of three sent numbers, the row shows 2 succeeded, 1 failed, 0 pending and 3 in total.
        assertEquals(listOf(today, "2", "1", "0", "3"), row(stats, today))
    }

    @Test
    fun callTabShowsTodaysCallCounts() {
        login("13700050002")
        send(1, "13910050021", "1391005002")
        val stats = Robolectric.buildActivity(MsgStatiscContentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MsgStatiscContentActivity::class.java)).setup().get()
        // Only calls were sent, so the default tab has no data.
        waitShown { stats.hasText("暂无数据") }

        stats.viewWithText("云呼统计").tap()
        waitShown { stats.hasText(today) }
        // Of two calls, the row shows 1 succeeded, 1 failed, 0 pending and 2 in total.
        assertEquals(listOf(today, "1", "1", "0", "2"), row(stats, today))
    }

    private fun row(activity: Activity, date: String): List<String> {
        // The parent of the date label is taken as the row, and all five labels are read from it.
        val row = activity.viewWithText(date).parent as View
        return listOf(R.id.date_label, R.id.suc_label, R.id.fail_label, R.id.un_label, R.id.total_label)
            .map { row.findViewById<TextView>(it).text.toString() }
    }
}
