/*
 * Drives RecordSearchContainerActivity, both opened from the call record page and built directly
 * with or without a SEARCH_TYPE extra. The first test checks the empty and no-match keyword cases,
 * then a keyword that matches on both the SMS and call result pages, then an SMS resend confirmed
 * through a second view model's item detail. The second test checks which result pages are hosted
 * for SEARCH_TYPE 2 and with no extra after a recreation. The `pages`, `list` and `texts` helpers
 * look one level into the child fragment managers and read only rows that are laid out.
 */
package com.brilalor.pigeon.ui.mainPage.record.search

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.mainPage.record.call.CallRecordContainerActivity
import com.brilalor.pigeon.ui.mainPage.record.search.call.CallSearchFragment
import com.brilalor.pigeon.ui.mainPage.record.search.sms.SmsSearchFragment
import com.brilalor.pigeon.ui.mainPage.record.sms.SmsRecordFragmentAdapter
import com.brilalor.pigeon.utils.InjectorUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class RecordSearchContainerActivityTest : AppTest() {

    @Test
    fun keywordFindsSmsAndCallRecordsAndResends() {
        login("13700050005")
        send(0, "13910050051", "13910050052")
        send(1, "13910050051")
        val records = Robolectric.buildActivity(CallRecordContainerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CallRecordContainerActivity::class.java)).setup().get()
        // The search activity is built from the intent this click started, so it gets the extras
        // the record page sets.
        records.findViewById<View>(R.id.ivNavigateEnd).performClick()
        val search = Robolectric.buildActivity(RecordSearchContainerActivity::class.java, nextStartedActivity()).setup().get()
        val input = search.findViewById<EditText>(R.id.input_edittext)
        // With an empty input the toast is read at once, with no wait.
        search.findViewById<View>(R.id.search_btn).performClick()
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast())

        input.setText("9999")
        search.findViewById<View>(R.id.search_btn).performClick()
        waitShown { search.hasText("没有找到相关记录") }

        // "0051" matches 13910050051 on both pages. The second SMS number, 13910050052, must not
        // appear in the SMS results.
        input.setText("0051")
        search.findViewById<View>(R.id.search_btn).performClick()
        waitShown {
            // `texts` keeps row order without sorting, so each page has to list exactly one row.
            texts(search, SmsSearchFragment::class.java, R.id.sms_record_phone_num) == listOf("13910050051") &&
                texts(search, CallSearchFragment::class.java, R.id.phone_num_label) == listOf("13910050051")
        }
        search.viewWithText("重发").performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The resend is confirmed through the alert's positive button before its success toast is
        // awaited.
        waitShown { ShadowToast.getTextOfLatestToast() == "重发成功" }
        // The id of the first SMS result, the record just resent.
        val id = (list(search, SmsSearchFragment::class.java).adapter as SmsRecordFragmentAdapter).dataSet[0].id
        val vm = InjectorUtil.msgViewModelFactory.create(MessageViewModel::class.java)
        // The empty observer keeps the detail LiveData active while no screen observes it.
        val detail = vm.requestCollectionItemDetailLiveData.also { it.observeForever { } }
        vm.notifyItemDetail(id)
        waitUntil { detail.value != null }
        // After the resend, the detail of that record holds two items.
        assertEquals(2, detail.value!!.getOrNull()!!.itemData.size)
    }

    @Test
    fun aCallsOnlySearchHasOnlyTheCallPageAndTheSearchSurvivesARotation() {
        val app = RuntimeEnvironment.getApplication()
        // With SEARCH_TYPE 2 the activity hosts the call result page alone.
        val calls = Robolectric.buildActivity(RecordSearchContainerActivity::class.java,
            Intent(app, RecordSearchContainerActivity::class.java).putExtra("SEARCH_TYPE", 2)).setup().get()
        // This waits for any page to attach before comparing, so a page added late is not missed.
        waitShown { pages(calls).isNotEmpty() }
        assertEquals(setOf(CallSearchFragment::class.java), pages(calls))

        val both = Robolectric.buildActivity(RecordSearchContainerActivity::class.java,
            Intent(app, RecordSearchContainerActivity::class.java)).setup().recreate().get()
        waitShown { pages(both) == setOf(SmsSearchFragment::class.java, CallSearchFragment::class.java) }
    }

    /**
     * Classes are collected into a set, so a page attached twice counts once.
     */
    private fun pages(page: FragmentActivity) =
        page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.map { it.javaClass }.toSet()

    /**
     * Both page kinds use R.id.recyclerView, so the fragment's class is what picks the list.
     * `first` throws if none is attached.
     */
    private fun list(page: FragmentActivity, kind: Class<*>): RecyclerView {
        val fragment = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { kind.isInstance(it) }
        return fragment.requireView().findViewById(R.id.recyclerView)
    }

    private fun texts(page: FragmentActivity, kind: Class<*>, id: Int) =
        list(page, kind).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(id).text.toString() } }
}
