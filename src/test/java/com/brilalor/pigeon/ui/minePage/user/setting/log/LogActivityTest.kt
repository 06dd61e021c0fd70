/*
 * Checks that LogActivity shows each field of the entries in GlobalUtil.SYS_LOG_LIST. Clearing
 * empties that list and closes the page, and an empty list leaves the clear button disabled with
 * the empty-data tip.
 */
package com.brilalor.pigeon.ui.minePage.user.setting.log

import android.content.Intent
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.LogModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.Date

class LogActivityTest : AppTest() {

    /**
     * Builds the page from an explicit intent, so each call is a new instance that reads
     * SYS_LOG_LIST at that moment.
     */
    private fun open() = Robolectric.buildActivity(
        LogActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LogActivity::class.java)
    ).setup().get()

    @Test
    fun logListsEntriesAndClears() {
        val time = Date(1_700_000_000_000)
        // The global list is replaced before open so the page shows exactly this entry. The time
        // is checked through GlobalUtil.formatTypeD, the same format the page is expected to use.
        GlobalUtil.SYS_LOG_LIST = arrayListOf(
            LogModel("查询账户", time, "http://api.example/api/index/v1.2.2/info", "GET", "mobileType: 0", "token-7", "", "{\"code\":\"200\"}")
        )
        val page = open()
        page.viewWithText("查询账户")
        page.viewWithText(GlobalUtil.formatTypeD.format(time))
        page.viewWithText("http://api.example/api/index/v1.2.2/info")
        page.viewWithText("token-7")
        page.viewWithText("{\"code\":\"200\"}")
        val clear = page.viewWithText("清空日志")
        assertTrue(clear.isEnabled)
        clear.performClick()
        assertTrue(GlobalUtil.SYS_LOG_LIST.isEmpty())
        assertTrue(page.isFinishing)

        // After clearing, a fresh page sees the empty list.
        val empty = open()
        assertFalse(empty.viewWithText("清空日志").isEnabled)
        empty.viewWithText(empty.getString(R.string.empty_data_tips))
    }
}
