/*
 * Wraps a view pager holding a single SmsTplFragment page with one tab titled with the template
 * string, supplied to BaseViewPagerFragment through getCreateFragments and getCreateTitles. Once
 * the activity exists, it selects the page given by viewType and wires the title-bar back arrow to
 * finish the host activity. Incoming events are relayed: a RefreshEvent addressed to this class is
 * re-posted for SmsTplFragment while page 0 is showing, and a SwitchPagesEvent addressed to
 * SmsTplFragment selects page 0.
 */
package com.brilalor.pigeon.ui.mainPage.tpl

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
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.SmsTplFragment

import org.greenrobot.eventbus.EventBus

class MLMsgTplFragment(private val viewType: Int? = 0) : BaseViewPagerFragment() {

    override fun getCreateFragments(): Array<Fragment?> = createFragments

    override fun getCreateTitles(): ArrayList<CustomTabEntity?> = createTitles

    companion object {
        fun newInstance(viewType: Int?): MLMsgTplFragment =
            MLMsgTplFragment(viewType)
    }

    /**
     * Page order here matches createTitles; index 0 is the template page and the only index
     * onMessageEvent handles.
     */
    private val createFragments: Array<Fragment?> = arrayOf(
        SmsTplFragment.newInstance(),
    )

    private val createTitles: ArrayList<CustomTabEntity?> = arrayListOf(
        TabEntity(GlobalUtil.getString(R.string.ml_msg_tpl)),
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_view_page_content, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewType picks the page index; the default 0 selects the template page, and the pager
        // holds no other index.
        viewPager?.currentItem = viewType!!
        initListener()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is RefreshEvent && this::class.java == messageEvent.activityClass) {
            when (viewPager?.currentItem) {
                0 -> {
                    EventBus.getDefault().post(
                        RefreshEvent(
                            SmsTplFragment::class.java
                        )
                    )
                }
            }
        } else if (messageEvent is SwitchPagesEvent && messageEvent.activityClass == SmsTplFragment::class.java) {
            viewPager?.currentItem = 0
        }
    }

    private fun initListener() {
        val navigator = requireView().findViewById<View>(R.id.title_bar)
        setOnClickListener(
            navigator.findViewById<ImageView>(R.id.tabBarNavigateBefore),
        ) {
            val assigned = requireView().findViewById<View>(R.id.title_bar)
            when (this) {
                // The click handler's receiver is the clicked view, compared against the arrow
                // looked up again from the title bar.
                assigned.findViewById<ImageView>(R.id.tabBarNavigateBefore) -> {
                    activity?.finish()
                }
            }
        }

    }

}
