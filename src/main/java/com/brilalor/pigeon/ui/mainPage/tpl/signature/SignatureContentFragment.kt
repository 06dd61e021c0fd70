/*
 * Shows two signature pages, the SMS list and the self-service list, in a ViewPager2 linked to a
 * tab bar, and relays EventBus events between the host and those pages. A RefreshEvent addressed
 * to this fragment is re-posted to whichever page is current, and a SwitchPagesEvent naming a page
 * class moves the pager to that page. The callback registered in initVeiwPager keeps the tab bar
 * in step with swipes and asks the self-service page to refresh each time it is selected;
 * onDestroy unregisters it. The back arrow posts ChangeSignatureEvent and closes the host
 * activity.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeSignatureEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.RefreshSelfSignatureViewEvent
import com.brilalor.pigeon.event.SwitchPagesEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * 短信签名公共视图
 * */
class SignatureContentFragment : BaseViewPagerFragment(){

    /// viewpager + tablayout
    protected var signPageChangeCallback: PageChangeCallback? = null

    /// 声明短信签名页和自助短信签名页
    private val createFragments: Array<Fragment> = arrayOf(SignatureFragment.newInstance(), SelfSignatureFragment.newInstance())
    /**
     * Titles pair by index with createFragments: 0 is the SMS signature page and 1 is the
     * self-service page. onMessageEvent and PageChangeCallback hard-code these indices.
     */
    private val createTitles:ArrayList<CustomTabEntity> = arrayListOf(TabEntity(GlobalUtil.getString(R.string.sms_signature)),
        TabEntity(GlobalUtil.getString(R.string.self_sms_signature)))

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    // Tab 页 Titile
    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return createTitles
    }

    companion object {
        fun newInstance(): SignatureContentFragment {
            return SignatureContentFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_view_page_content, container, false)
        return super.onCreateView(view)
    }



    /**
     * setViews and initListener call requireView, which needs the view returned by onCreateView;
     * that view exists by this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPager?.setCurrentItem(0)
        setViews()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is an inner class that holds this fragment, so unregistering it drops the
        // pager's reference to the fragment.
        if (signPageChangeCallback != null) {
            viewPager?.unregisterOnPageChangeCallback(signPageChangeCallback!!)
        }
        signPageChangeCallback = null
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // The class check ignores RefreshEvents aimed at other screens. If the current item is
        // neither 0 nor 1, or the pager is null, nothing is posted.
        if (messageEvent is RefreshEvent && this.javaClass == messageEvent.activityClass) {
            when (viewPager?.getCurrentItem()) {
                0 -> EventBus.getDefault().post(RefreshEvent(SignatureFragment::class.java))
                1 -> EventBus.getDefault().post(RefreshEvent(SelfSignatureFragment::class.java))
            }
        } else if (messageEvent is SwitchPagesEvent) {
            when (messageEvent.activityClass) {
                // For example, SwitchPagesEvent(SelfSignatureFragment::class.java) moves the pager
                // to index 1, and any other class leaves the page unchanged.
                SignatureFragment::class.java -> viewPager?.setCurrentItem(0)
                SelfSignatureFragment::class.java -> viewPager?.setCurrentItem(1)
            }
        }
    }

    private fun setViews() {
        val navigateEndView = requireView().findViewById<View>(R.id.title_bar)
            .findViewById<ImageView>(R.id.tabBarNavigateEnd)
        navigateEndView.visibility = View.GONE
    }

    override fun initVeiwPager() {
        super.initVeiwPager()
        viewPager = rootView?.findViewById<ViewPager2>(R.id.viewPager)
        viewPager?.setOffscreenPageLimit(getOffscreenPageLimit());
        viewPager?.setAdapter(getAdapter() as RecyclerView.Adapter<*>?);
        // A new callback is created on each call, and onDestroy unregisters only the one stored
        // last.
        signPageChangeCallback = PageChangeCallback()
        viewPager?.registerOnPageChangeCallback(signPageChangeCallback!!)

    }

    private fun initListener() {
        setOnClickListener(
            requireView().findViewById<View>(R.id.title_bar).findViewById<ImageView>(R.id.tabBarNavigateBefore
            )
        )   {
            when (this) {
                requireView().findViewById<View>(R.id.title_bar).findViewById<ImageView>(R.id.tabBarNavigateBefore) -> {
                    // Posts the same event as the container's back key before finishing the host
                    // activity.
                    EventBus.getDefault().post(ChangeSignatureEvent(SendMsgActivity::class.java))
                    activity?.finish()
                }
            }

        }
    }

    inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps the highlighted tab matching the page after a swipe or a programmatic
            // setCurrentItem.
            tabLayout?.currentTab = position
            // Only position 1, the self-service page, gets a refresh event, and it gets one every
            // time it becomes selected.
            if (position == 1) {
                EventBus.getDefault()
                    .post(RefreshSelfSignatureViewEvent(SelfSignatureFragment::class.java))
            }
        }
    }
}
