/*
 * Hosts two swipeable statistics pages, SMS first and call second, through BaseViewPagerFragment,
 * which receives the page and tab-title lists. The fragment listens for message events. A refresh
 * aimed at this class is passed on to whichever child page is visible. A page-switch event names a
 * child class and selects that child's page. A back button in the title bar finishes the hosting
 * activity.
 */
package com.brilalor.pigeon.ui.mainPage.statisc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.SwitchPagesEvent
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.ui.mainPage.statisc.call.CallStatiscFragment
import com.brilalor.pigeon.ui.mainPage.statisc.sms.SmsStatiscFragment
import org.greenrobot.eventbus.EventBus

class MsgStatiscContentFragment : BaseViewPagerFragment() {

    companion object {
        fun newInstance(): MsgStatiscContentFragment {
            return MsgStatiscContentFragment()
        }
    }

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return createTitles
    }

    /**
     * Array order fixes the page indices, and onMessageEvent relies on it: index 0 is
     * SmsStatiscFragment and index 1 is CallStatiscFragment. Keep the order in line with
     * createTitles.
     */
    private val createFragments = arrayOf<Fragment>(SmsStatiscFragment.newInstance(), CallStatiscFragment.newInstance())
    /**
     * Titles are listed in the same order as createFragments, so tab 0 labels the SMS page.
     */
    private val createTitles = arrayListOf<CustomTabEntity>(TabEntity("短信统计"), TabEntity("云呼统计"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_view_page_content, container, false)
        return super.onCreateView(rootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opens on the SMS page each time the activity is created.
        viewPager?.currentItem = 0
        initListener()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only refreshes whose target class is exactly this fragment are handled. For example, a
        // RefreshEvent(MsgStatiscContentFragment::class.java) while page 1 is visible posts
        // RefreshEvent(CallStatiscFragment::class.java).
        if (messageEvent is RefreshEvent && javaClass == messageEvent.activityClass) {
            when (viewPager?.currentItem) {
                0 -> {
                    EventBus.getDefault().post(RefreshEvent(SmsStatiscFragment::class.java))
                }
                1 -> {
                    EventBus.getDefault().post(RefreshEvent(CallStatiscFragment::class.java))
                }
            }
        } else if (messageEvent is SwitchPagesEvent) {
            // Classes other than the two child pages leave the current page unchanged.
            when (messageEvent.activityClass) {
                SmsStatiscFragment::class.java -> viewPager?.currentItem = 0
                CallStatiscFragment::class.java -> viewPager?.currentItem = 1
            }
        }
    }

    /**
     * Needs the view created in onCreateView, because requireView throws before that point.
     */
    private fun initListener() {
        requireView().findViewById<View>(R.id.title_bar).apply {
            setOnClickListener(
                    findViewById<ImageView>(R.id.tabBarNavigateBefore)) {
                // The receiver is compared with the back ImageView looked up again under
                // title_bar, and the host activity finishes only on a match.
                when (this) {
                    this@MsgStatiscContentFragment.requireView().findViewById<View>(R.id.title_bar)
                            .findViewById<ImageView>(R.id.tabBarNavigateBefore) -> {
                        activity?.finish()
                    }
                }
            }
        }
    }
}
