/*
 * Shows SMS templates in three tabbed pages: passed, refused and in review. It hands matching
 * title and page lists to the base view-pager fragment. Titles, fragments and the indices 0, 1 and
 * 2 used in onMessageEvent must stay in the same order. EventBus messages are routed by page
 * index. A refresh aimed at this class is re-posted to the visible child page. A page-switch event
 * naming a child class moves the pager to that page.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl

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
import com.brilalor.pigeon.event.SwitchPagesEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.inreview.InReviewSmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass.PassedSmsTplFragment
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.refuse.RefuseSmsTplFragment

import org.greenrobot.eventbus.EventBus

class SmsTplFragment : BaseViewPagerFragment() {

    companion object {
        fun newInstance() = SmsTplFragment()
    }

    /**
     * GlobalUtil.getString runs when this fragment is constructed, so the titles are resolved once
     * per instance.
     */
    private val createTitles: ArrayList<CustomTabEntity> = arrayListOf(
        TabEntity(GlobalUtil.getString(R.string.pass_tpl)),
        TabEntity(GlobalUtil.getString(R.string.refuse_tpl)),
        TabEntity(GlobalUtil.getString(R.string.inreview_tpl))
    )
    /**
     * One instance of each page is created per SmsTplFragment, in the same order as createTitles.
     */
    private val createFragments: Array<Fragment> = arrayOf(
        PassedSmsTplFragment.newInstance(), RefuseSmsTplFragment.newInstance(), InReviewSmsTplFragment.newInstance()
    )

    override fun getCreateTitles(): ArrayList<CustomTabEntity> = createTitles

    override fun getCreateFragments(): Array<Fragment> = createFragments

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ml_msg_tpl_pg, container, false)
        // The inflated layout goes to the base class's onCreateView(view), and its result becomes
        // this fragment's view.
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opens on the passed tab each time the activity is created; nothing happens if viewPager
        // is null.
        this.viewPager?.currentItem = 0
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only a refresh naming this exact class is forwarded, re-posted with the child's class.
        // For example, currentItem 1 posts RefreshEvent(RefuseSmsTplFragment::class.java), while a
        // null pager or any other index posts nothing.
        if (messageEvent is RefreshEvent && this::class.java == messageEvent.activityClass) {
            // Forward the refresh to the page currently shown
            when (viewPager?.currentItem) {
                0 -> EventBus.getDefault().post(RefreshEvent(PassedSmsTplFragment::class.java))

                1 -> EventBus.getDefault().post(RefreshEvent(RefuseSmsTplFragment::class.java))

                2 -> EventBus.getDefault().post(RefreshEvent(InReviewSmsTplFragment::class.java))
            }
        } else if (messageEvent is SwitchPagesEvent) {
            // Maps a child class to its page index; any other class leaves the current page
            // unchanged.
            when (messageEvent.activityClass) {
                PassedSmsTplFragment::class.java -> viewPager?.currentItem = 0

                RefuseSmsTplFragment::class.java -> viewPager?.currentItem = 1

                InReviewSmsTplFragment::class.java -> viewPager?.currentItem = 2
            }
        }
    }

}
