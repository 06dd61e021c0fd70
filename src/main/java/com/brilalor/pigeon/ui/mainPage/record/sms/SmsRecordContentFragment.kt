/*
 * Shows SMS records on two ViewPager2 pages, each a SmsRecordFragment built with index 0 or 1,
 * under a header with two tab layouts, indicator views and count labels. The page array and tab
 * entities reach BaseViewPagerFragment through the two overrides. Header and pager stay in step
 * both ways: selecting a page toggles the indicators and posts a RefreshEvent, while tapping a
 * header tab moves the pager and toggles the indicators directly. Counts arrive as
 * RefreshRecordEvent messages addressed to this class.
 */
package com.brilalor.pigeon.ui.mainPage.record.sms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.RefreshRecordEvent
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment

import org.greenrobot.eventbus.EventBus

class SmsRecordContentFragment : BaseViewPagerFragment() {

    override fun getCreateFragments(): Array<Fragment> = createFragments

    override fun getCreateTitles(): ArrayList<CustomTabEntity> = createTitles

    companion object {
        fun newInstance() = SmsRecordContentFragment()
    }

    /**
     * Indexes 0 and 1 must match the positions used in showTabView, the page callback and the
     * click handler, so adding or reordering pages means changing all of them.
     */
    private val createFragments =
        arrayOf<Fragment>(
                SmsRecordFragment.newInstance(0),
                SmsRecordFragment.newInstance(1),
        )

    private val createTitles =
        arrayListOf<CustomTabEntity>(
                TabEntity("今日短信"),
                TabEntity("短信失败")
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sms_record_content,
                container,
                false)

        return super.onCreateView(view)
    }

    override fun setupViews() {
        super.setupViews()
        requireView().findViewById<TextView>(R.id.tv_record_success_title).text = "今日短信"
        requireView().findViewById<TextView>(R.id.tv_record_failed_title).text = "短信失败"
    }

    /**
     * Listeners are attached here because requireView needs the view from onCreateView to exist
     * already. The non-null assertions expect viewPager to be set by now.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPager?.setCurrentItem(0)
        viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showTabView(position)

                when (position) {
                    // Both branches post the same RefreshEvent keyed on SmsRecordFragment's class,
                    // so the selected position is not passed along.
                    0 -> EventBus.getDefault().post(RefreshEvent(SmsRecordFragment::class.java))
                    1 -> EventBus.getDefault().post(RefreshEvent(SmsRecordFragment::class.java))
                }
            }
        })
        initListener()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)

        if (messageEvent is RefreshRecordEvent) {
            // The exact runtime class must match, so a subclass instance would ignore these
            // events. For example, successNum 12 and failedNum 3 are shown as "12" and "3".
            if (javaClass == (messageEvent as RefreshRecordEvent).activityClass) {
                requireView().findViewById<TextView>(R.id.tv_record_succes_num).text =
                    messageEvent.successNum.toString()
                requireView().findViewById<TextView>(R.id.tv_record_failed_num).text =
                    messageEvent.failedNum.toString()
            }
        }
    }


    /**
     * Any value other than 0 or 1, including null, leaves both indicators unchanged. INVISIBLE
     * keeps the hidden indicator's space, so the header layout does not shift.
     */
    private fun showTabView(tab: Int?) {
        when (tab) {
            0 -> {
                requireView().findViewById<View>(R.id.view_record_success_tab).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.view_record_failed_tab).visibility =
                    View.INVISIBLE
            }
            1 -> {
                requireView().findViewById<View>(R.id.view_record_success_tab).visibility =
                    View.INVISIBLE
                requireView().findViewById<View>(R.id.view_record_failed_tab).visibility =
                    View.VISIBLE
            }
        }
    }

    private fun initListener() {
        setOnClickListener(
                requireView().findViewById<View>(R.id.title_bar)
                        .findViewById<ConstraintLayout>(R.id.layout_record_success_tab),
                requireView().findViewById<View>(R.id.title_bar)
                        .findViewById<ConstraintLayout>(R.id.layout_record_failed_tab)
        ) {
            // The clicked view is compared by equality with fresh lookups of the two tab layouts,
            // which return the same view instances on each call.
            when (this) {
                requireView().findViewById<View>(R.id.title_bar)
                        .findViewById<ConstraintLayout>(R.id.layout_record_success_tab) -> {
                    viewPager!!.setCurrentItem(0)
                    showTabView(0)
                }
                requireView().findViewById<View>(R.id.title_bar)
                        .findViewById<ConstraintLayout>(R.id.layout_record_failed_tab) -> {
                    viewPager!!.setCurrentItem(1)
                    showTabView(1)
                }
            }
        }
    }
}
