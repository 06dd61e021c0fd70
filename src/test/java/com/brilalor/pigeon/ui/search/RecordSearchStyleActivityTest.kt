/*
 * Tests the record search screen. An empty query is refused. A query matching eleven sent records
 * loads ten, then the eleventh on load-more. Narrower searches, by month and package number or by
 * pickup code, each find one record, which can be marked as picked. rows lays the RecyclerView out
 * at a fixed large size so the results have child views, and phones reads each row's phone text
 * from them.
 */
package com.brilalor.pigeon.ui.search

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class RecordSearchStyleActivityTest : AppTest() {

    /** The rows of the result list, all laid out. */
    private fun rows(screen: RecordSearchStyleActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewSearchRecord)
        // The exact, very tall measure lets the list lay out rows for the results rather than only
        // the ones a screen would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The phone numbers the result list shows. */
    private fun phones(screen: RecordSearchStyleActivity) = rows(screen).map { it.findViewById<TextView>(R.id.tv_collection_phone).text.toString() }

    @Test
    fun searchByFieldAndTimeRangePagedThenPickFromTheResult() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login("13700020040")
        login("13700020041", "13700020040")
        login("13700020040")
        // Eleven records go to numbers ending 10410 through 10420, one more than the ten the first
        // page shows.
        send(0, *Array(11) { "139090204" + (10 + it) })
        main.findViewById<View>(R.id.search_btn).performClick()
        val screen = Robolectric.buildActivity(RecordSearchStyleActivity::class.java, nextStartedActivity()).setup().get()
        val box = screen.findViewById<EditText>(R.id.searchRecordEditText)
        screen.findViewById<View>(R.id.viewSearchRecord).performClick()
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        box.setText("139090204")
        screen.findViewById<View>(R.id.viewSearchRecord).performClick()
        val list = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayoutSearchRecord)
        // Ten rows with the refresh layout back to idle mark the first page as loaded before
        // load-more is asked for.
        waitShown { phones(screen).size == 10 && list.state == RefreshState.None }
        list.autoLoadMore()
        waitShown { phones(screen).size == 11 }
        // Advances the main looper a further second before the next search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        screen.findViewById<View>(R.id.tvSearchTimeMonth).performClick()
        screen.findViewById<View>(R.id.tvPackNo).performClick()
        box.setText("SF0412")
        screen.findViewById<View>(R.id.viewSearchRecord).performClick()
        // A 13909020412 number is shown grouped 3-4-4, and only that one record matches this
        // month's package number search.
        waitShown { phones(screen) == listOf("139 0902 0412") }
        rows(screen)[0].findViewById<View>(R.id.btn_collection).performClick()
        // Confirming in the dialog marks the record used, and the row swaps its pick button for a
        // cancel one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_collection_used).performClick()
        waitShown { rows(screen)[0].findViewById<View>(R.id.tv_collection_cancle_unpick).isShown }
        assertFalse(rows(screen)[0].findViewById<View>(R.id.btn_collection).isShown)

        screen.findViewById<View>(R.id.tvSearchTimeAll).performClick()
        screen.findViewById<View>(R.id.tvCollectionCode).performClick()
        box.setText("10413")
        screen.findViewById<View>(R.id.viewSearchRecord).performClick()
        // With the range back to all time and the pickup code field, 10413 finds only the record
        // ending 0413.
        waitShown { phones(screen) == listOf("139 0902 0413") }
    }
}
