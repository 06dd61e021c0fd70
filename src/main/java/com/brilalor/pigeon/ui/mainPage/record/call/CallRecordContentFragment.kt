/*
 * Shows two tabs of call records, today's calls and failed calls, as two CallRecordFragment pages
 * in the base class's ViewPager2. A custom tab bar of two clickable layouts drives the pager. A
 * page change from a swipe or a click updates the underline indicators and posts a RefreshEvent on
 * EventBus. Success and failure counts arrive as RefreshRecordEvent and are written into the tab
 * headers when the event targets this fragment's class.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.fragment_call_record_content.*
import kotlinx.android.synthetic.main.fragment_call_record_content.view.layout_record_failed_tab
import kotlinx.android.synthetic.main.fragment_call_record_content.view.layout_record_success_tab
import org.greenrobot.eventbus.EventBus

class CallRecordContentFragment : BaseViewPagerFragment() {

    /**
     * Page order matters: index 0 is the today page and index 1 is the failed page. This matches
     * createTitles and the indices used by showTabView and the tab clicks.
     */
    private val createFragments = arrayOf<Fragment>(
        CallRecordFragment.newInstance(0),
        CallRecordFragment.newInstance(1)
    )
    private val createTitles = arrayListOf<CustomTabEntity>(
        TabEntity("今日云呼"),
        TabEntity("云呼失败")
    )

    override fun getCreateFragments(): Array<Fragment> = createFragments

    override fun getCreateTitles(): ArrayList<CustomTabEntity> = createTitles

    companion object {
        fun newInstance() = CallRecordContentFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_call_record_content, container, false)
        // The inflated layout is passed to the base class's onCreateView(View) overload, whose
        // result becomes the fragment's root view.
        return super.onCreateView(view)
    }

    override fun setupViews() {
        super.setupViews()
        tv_record_success_title.text = "今日云呼"
        tv_record_failed_title.text = "云呼失败"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPager?.currentItem = 0
        viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showTabView(position)
                // Both positions post an identical event keyed by the CallRecordFragment class.
                when (position) {
                    0 -> {
                        EventBus.getDefault().post(RefreshEvent(CallRecordFragment::class.java))
                    }
                    1 -> {
                        EventBus.getDefault().post(RefreshEvent(CallRecordFragment::class.java))
                    }
                }
            }
        })
        initListener()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshRecordEvent) {
            // Counts are applied only when the event names this fragment's class. For example, an
            // event with successNum 5 and failedNum 2 sets the headers to "5" and "2".
            if (javaClass == messageEvent.activityClass) {
                tv_record_succes_num.text = messageEvent.successNum.toString()
                tv_record_failed_num.text = messageEvent.failedNum.toString()
            }
        }
    }

    private fun showTabView(tab: Int?) {
        // Any position other than 0 or 1, including null, leaves both indicators unchanged.
        when (tab) {
            0 -> {
                view_record_success_tab.visibility = View.VISIBLE
                view_record_failed_tab.visibility = View.INVISIBLE
            }
            1 -> {
                view_record_success_tab.visibility = View.INVISIBLE
                view_record_failed_tab.visibility = View.VISIBLE
            }
        }
    }

    private fun initListener() {
        setOnClickListener(
            title_bar.layout_record_success_tab,
            title_bar.layout_record_failed_tab
        ) {
            when (this) {
                title_bar.layout_record_success_tab -> {
                    // Moving to a different page also fires onPageSelected, which repeats
                    // showTabView and posts the refresh event. Tapping the tab that is already
                    // selected only redraws the indicator.
                    viewPager!!.currentItem = 0
                    showTabView(0)
                }

                title_bar.layout_record_failed_tab -> {
                    viewPager!!.currentItem = 1
                    showTabView(1)
                }
            }
        }
    }
}
