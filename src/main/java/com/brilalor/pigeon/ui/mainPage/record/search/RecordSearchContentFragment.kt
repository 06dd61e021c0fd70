/*
 * Builds a tabbed pager of SMS and call search pages around one input field, and passes search and
 * refresh requests to those pages over EventBus. The constructor arguments decide which pages and
 * tabs exist and which page opens first, and getCreateFragments and getCreateTitles hand these to
 * the base pager. A search sends the query out as one SearchEvent per page class, so the pages run
 * the query, not this fragment. A RefreshEvent for this class is passed on to the page being
 * shown, and a SwitchPagesEvent moves the pager.
 */
package com.brilalor.pigeon.ui.mainPage.record.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.SearchEvent
import com.brilalor.pigeon.event.SwitchPagesEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.TabEntity
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.ui.common.SearchEditText
import com.brilalor.pigeon.ui.mainPage.record.search.call.CallSearchFragment
import com.brilalor.pigeon.ui.mainPage.record.search.sms.SmsSearchFragment
import org.greenrobot.eventbus.EventBus

/**
 * Search type 1 gives only the SMS tab and page, 2 only the call tab and page, and anything else
 * gives both. A page the system recreates has the defaults, both tabs on the SMS page, which is
 * how the search screen opens them.
 */
class RecordSearchContentFragment(type: Int = 0, searchType: Int? = 3) :
    BaseViewPagerFragment() {
    /**
     * This value is read once in onActivityCreated to choose the starting page, so changing it
     * later does not move the pager.
     */
    var type = type
    private val createFragments: Array<Fragment>
    private val createTitles: ArrayList<CustomTabEntity>

    init {
        // A null searchType falls into the else branch and gives both pages, the same as 3.
        createFragments = when (searchType) {
            1 -> arrayOf<Fragment>(SmsSearchFragment.newInstance())
            2 -> arrayOf<Fragment>(CallSearchFragment.newInstance())
            else -> arrayOf<Fragment>(SmsSearchFragment.newInstance(), CallSearchFragment.newInstance())
        }
        createTitles = ArrayList()
        // Tabs are added in the same order as the pages, so tab i labels page i.
        if (searchType == 1) {
            createTitles.add(TabEntity(GlobalUtil.getString(R.string.sms_record), 0, 0))
        } else if (searchType == 2) {
            createTitles.add(TabEntity(GlobalUtil.getString(R.string.call_record), 0, 0))
        } else {
            createTitles.add(TabEntity(GlobalUtil.getString(R.string.sms_record), 0, 0))
            createTitles.add(TabEntity(GlobalUtil.getString(R.string.call_record), 0, 0))
        }
    }

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return createTitles
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = inflater.inflate(R.layout.fragment_search_page_content, container, false)
        return super.onCreateView(contentView)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The type value is a page index in createFragments order: with both pages, 0 is SMS and 1
        // is calls.
        viewPager?.currentItem = type
        // Listeners are attached here because they find their views through requireView, which
        // needs the view that onCreateView created.
        initListener()
        requireView().findViewById<SearchEditText>(R.id.input_edittext).hint = "输入手机号/尾号/短信内容查找"
        requireView().findViewById<SearchEditText>(R.id.input_edittext).requestFocus()
        GlobalUtil.targetSoftInput(requireView().findViewById<SearchEditText>(R.id.input_edittext), true)
    }


    override fun onResume() {
        super.onResume()
        // The page name here must match the one in onPause, so that the start and end calls match.
        TCAgent.onPageStart(requireActivity().applicationContext, "搜索页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "搜索页")
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only a RefreshEvent addressed to this fragment's own class is handled. It is posted
        // again to the page class for the current index, where 0 is SMS and 1 is calls. Any other
        // index, or a null pager, posts nothing.
        if (messageEvent is RefreshEvent && javaClass == messageEvent.activityClass) {
            var pos = viewPager?.currentItem
            when (pos) {
                0 -> {
                    EventBus.getDefault().post(RefreshEvent(SmsSearchFragment::class.java))
                }
                1 -> {
                    EventBus.getDefault().post(RefreshEvent(CallSearchFragment::class.java))
                }
            }
        } else if (messageEvent is SwitchPagesEvent) {
            // Unlike the refresh branch, this one does not check the target. The event's class
            // picks the page, and any other class leaves the pager unchanged.
            if (messageEvent.activityClass == SmsSearchFragment::class.java) {
                viewPager?.currentItem = 0
            } else if (messageEvent.activityClass == CallSearchFragment::class.java) {
                viewPager?.currentItem = 1
            }
        }
    }

    private fun initListener() {
        setOnClickListener(
            requireView().findViewById<ImageView>(R.id.close_img_btn),
            requireView().findViewById<Button>(R.id.search_btn)
        ) {
            // Inside this block the receiver is the clicked view. View.findViewById returns the
            // view itself when its own id matches, so each comparison holds only for the button
            // with that id.
            if (this == findViewById<ImageView>(R.id.close_img_btn)) {
                requireActivity().finish()
            } else if (this == findViewById<Button>(R.id.search_btn)) {
                TCAgent.onEvent(requireActivity(), "搜索页-搜索button")
                search()
            }
        }
        requireView().findViewById<SearchEditText>(R.id.input_edittext)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // Every editor action starts a search, whatever its actionId or event, and
                // returning true marks the action as handled.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    search()
                    return true
                }
            })
    }

    fun search() {
        // Only an empty field is rejected, so text made only of spaces is still posted as a query.
        if (requireView().findViewById<SearchEditText>(R.id.input_edittext).text.isEmpty()) {
            "请输入搜索条件".showToast()
            return
        }

        // Both events are posted no matter which pages this instance holds.
        EventBus.getDefault().post(
            SearchEvent(
                SmsSearchFragment::class.java,
                requireView().findViewById<SearchEditText>(R.id.input_edittext).text.toString()
            )
        )
        EventBus.getDefault().post(
            SearchEvent(
                CallSearchFragment::class.java,
                requireView().findViewById<SearchEditText>(R.id.input_edittext).text.toString()
            )
        )
        // This passes false where onActivityCreated passed true, and it runs only after both
        // events have been posted.
        GlobalUtil.targetSoftInput(requireView().findViewById<SearchEditText>(R.id.input_edittext), false)
        requireView().findViewById<SearchEditText>(R.id.input_edittext).clearFocus()
    }

    companion object {
        fun newInstance(viewType: Int? = 0, searchType: Int? = 3): RecordSearchContentFragment? {
            // The fragment is built only when viewType is not null, and a null viewType returns
            // null. A null searchType is passed through unchanged and gives both pages.
            viewType?.let {
                return RecordSearchContentFragment(viewType, searchType)
            }
            return null
        }
    }
}
