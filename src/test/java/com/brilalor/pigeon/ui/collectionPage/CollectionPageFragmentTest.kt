/*
 * Checks the collection tab of the home screen after three notices are sent: the list rows, the
 * three counters above it, picking an item up, searching and widening the date range. The rows and
 * counts helpers lay out the current page's list and read the counters, and the test waits on them
 * after each step. The view model drives the pick-up directly, and its live data signals when it
 * is done.
 */
package com.brilalor.pigeon.ui.collectionPage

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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CollectionPageFragmentTest : AppTest() {

    /**
     * Built lazily from the injector's factory, so it is only created once the test first uses it
     * to mark an item picked.
     */
    private val vm by lazy { InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java) }

    /** The rows of the list the collection tab shows, all laid out. */
    private fun rows(page: CollectionPageFragment): List<View> {
        // The page's child fragment is found by the tag "f" followed by the pager's current index,
        // so this reads whichever page is showing.
        val list = page.childFragmentManager.findFragmentByTag("f" + page.getViewPager()!!.currentItem)!!.requireView()
            .findViewById<RecyclerView>(R.id.collection_recyclerView)
        // Measuring and laying out at 1080 by 20000 pixels makes the RecyclerView bind every row,
        // not only those that fit a default screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The counter texts in a fixed order: all, not collected and on collection.
     */
    private fun counts(page: CollectionPageFragment) =
        listOf(R.id.tv_all_number, R.id.tv_no_collection_number, R.id.tv_on_collection_number).map { page.requireView().findViewById<TextView>(it).text.toString() }

    @Test
    fun collectionTabCountsAllFailedAndNotPickedUp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login("13700020030")
        send(0, "13909020301", "13909020302", "13909020303")
        main.findViewById<View>(R.id.collectionBtnPage).performClick()
        waitShown { main.supportFragmentManager.fragments.any { it is CollectionPageFragment } }
        val page = main.supportFragmentManager.fragments.filterIsInstance<CollectionPageFragment>().single()
        // Three numbers were sent, so three rows show, and all three count as sent and not yet
        // picked up.
        waitShown { rows(page).size == 3 && counts(page) == listOf("3", "0", "3") }

        val list = page.childFragmentManager.findFragmentByTag("f0")!!.requireView()
        // Picks the first row of the first page by its notify item id, which the adapter's data
        // set must carry.
        val picked = (list.findViewById<RecyclerView>(R.id.collection_recyclerView).adapter as CollectionDataAdapter).dataSet[0].notifyItemId!!
        var done = false
        // Any emission marks the pick as done, whatever its value.
        vm.requestCollectionItemPickLiveData.observeForever { done = true }
        vm.notifyItemPick(picked)
        waitShown { done }
        list.findViewById<EditText>(R.id.edit_collection_search).setText("0302")
        list.findViewById<View>(R.id.iv_collection_search).performClick()
        // The search for "0302" leaves one matching row, and the third counter drops from 3 to 2
        // after the pick.
        waitShown { rows(page).size == 1 && counts(page) == listOf("3", "0", "2") }

        page.requireView().findViewById<View>(R.id.tv_choice_day).performClick()
        // The day chooser opens a popup window, and its all-time entry is clicked there.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.ll_all_time).performClick()
        assertEquals("历史所有", page.requireView().findViewById<TextView>(R.id.tv_choice_day).text.toString())
        waitShown { rows(page).size == 3 }
        // The first row is the last number sent, shown in the blank-spaced form that addPhoneBlank
        // gives.
        assertEquals(GlobalUtil.addPhoneBlank("13909020303"), rows(page)[0].findViewById<TextView>(R.id.tv_collection_phone).text.toString())
    }
}
