/*
 * Hosts a three-page pager of CollectionDataFragment pages (types 1, 2 and 3) under a header that
 * shows three count badges and a time-range filter. The chosen range is kept in the shared
 * GlobalUtil.COLLECTION_TIME_STYLE as a string "1" to "4". The popup writes that value, relabels
 * the filter and broadcasts CollectionNoficationTimeEvent. Incoming EventBus messages set the
 * badges, reset the filter, open the popup or trigger observer(), which reads the global style to
 * request counts through MessageViewModel. Icon clicks move the pager, and page changes toggle the
 * three indicator views; onViewCreated must bind the lateinit views before any handler touches
 * them.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.listener.CustomTabEntity
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CollectionChildInitEvent
import com.brilalor.pigeon.event.CollectionNoficationChangeData
import com.brilalor.pigeon.event.CollectionNoficationDate
import com.brilalor.pigeon.event.CollectionNoficationEvent
import com.brilalor.pigeon.event.CollectionNoficationInit
import com.brilalor.pigeon.event.CollectionNoficationTimeEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseViewPagerFragment
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil
import org.greenrobot.eventbus.EventBus

/**
 * Pages come from getCreateFragments(); the base class gets an empty title list, so its tab strip
 * has no entries and the icons act as tabs instead.
 */
class CollectionPageFragment : BaseViewPagerFragment(), View.OnClickListener {

    private var viewModel: MessageViewModel? = null
    /**
     * Creates the view model lazily on first use, scoped to this fragment and built by the shared
     * factory, then returns the same cached instance on every later call.
     */
    private fun getViewModel(): MessageViewModel {
        if (viewModel == null) {
            viewModel = ViewModelProvider(
                this,
                InjectorUtil.msgViewModelFactory
            )[MessageViewModel::class.java]
        }
        return viewModel!!
    }

    private lateinit var iv_all_collection: ImageView
    private lateinit var tv_all_number: TextView
    private lateinit var view_all_collection: View

    private lateinit var iv_un_collection: ImageView
    private lateinit var tv_un_number: TextView
    private lateinit var view_un_collection: View

    private lateinit var iv_no_collection: ImageView
    private lateinit var tv_no_number: TextView
    private lateinit var view_no_collection: View

    private lateinit var tv_choice_day: TextView
    private lateinit var ll_collection_choice_day: ViewGroup//时间选择

    private lateinit var iv_choice_day: ImageView//展示更多

    override fun getCreateTitles(): ArrayList<CustomTabEntity> {
        return arrayListOf()
    }

    /**
     * All three pages are built once when the fragment is constructed, and every call to
     * getCreateFragments() returns these same instances.
     */
    private val createFragments: Array<Fragment> =
        arrayOf(
            CollectionDataFragment.newInstance(1),
            CollectionDataFragment.newInstance(2),
            CollectionDataFragment.newInstance(3)
        )

    override fun getCreateFragments(): Array<Fragment> {
        return createFragments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.layout_collection_page, container, false)
        return super.onCreateView(root)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the views are bound, so every new view starts from time style "1" even if
        // another style was chosen before.
        initData()

        iv_all_collection = view.findViewById(R.id.iv_all_collection)
        tv_all_number = view.findViewById(R.id.tv_all_number)
        view_all_collection = view.findViewById(R.id.view_all_collection)

        // Each header slot pairs an icon, a count label and an indicator view, and onClick and
        // showViewCollection rely on these pairings: iv_uncollection maps to pager page 1 and
        // iv_oncollection to page 2.
        iv_un_collection = view.findViewById(R.id.iv_uncollection)
        tv_un_number = view.findViewById(R.id.tv_no_collection_number)
        view_un_collection = view.findViewById(R.id.view_no_collection)

        iv_no_collection = view.findViewById(R.id.iv_oncollection)
        tv_no_number = view.findViewById(R.id.tv_on_collection_number)
        view_no_collection = view.findViewById(R.id.view_on_collection)

        tv_choice_day = view.findViewById(R.id.tv_choice_day)
        ll_collection_choice_day = view.findViewById(R.id.ll_collection_choice_day)
        iv_choice_day = view.findViewById(R.id.iv_choice_day)

        iv_all_collection.setOnClickListener(this)
        iv_un_collection.setOnClickListener(this)
        iv_no_collection.setOnClickListener(this)
        tv_choice_day.setOnClickListener(this)
        ll_collection_choice_day.setOnClickListener(this)

    }

    private fun initData() {
        GlobalUtil.COLLECTION_TIME_STYLE = "1"
    }

    @SuppressLint("ResourceAsColor")
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // The three count labels follow the same order (all, notifyFail, unPick) here and in
        // observer(), and any event type not listed reaches only the base class handler.
        when (messageEvent) {
            is CollectionNoficationEvent -> {
                tv_all_number.text = "${messageEvent.allNum}"
                tv_un_number.text = "${messageEvent.notifyFailNum}"
                tv_no_number.text = "${messageEvent.unPickNum}"
            }
            is CollectionNoficationInit -> {
                tv_choice_day.text = "只看今天"
                initData()
                // Only an init event of type 2 is passed on to the child pages; other types just
                // reset the label and the global style.
                if (messageEvent.type == 2) {
                    EventBus.getDefault().post(CollectionChildInitEvent())
                }
            }
            is CollectionNoficationDate -> {
                //展示时间筛选弹窗
                showChoiceDateDialog()
            }
            is CollectionNoficationChangeData -> {
                // With no logged-in user, no request is sent and the badges keep their current
                // values.
                if (GlobalUtil.LOGGED_IN_USER != null) {
                    observer()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observer() {
        var startTime = BitmapChangeUtils.getDayStartTime()
        var endTime = BitmapChangeUtils.getDayEndTime()
        // Picks the request range from the global style: "1" is today, "2" the week, "3" the month
        // and "4" open-start up to today's end, and any other value falls back to today.
        when (GlobalUtil.COLLECTION_TIME_STYLE) {
            "1" -> {
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }
            "2" -> {
                startTime = BitmapChangeUtils.getWeekEndTime()
                endTime = BitmapChangeUtils.getWeekStartTime()
            }
            "3" -> {
                startTime = BitmapChangeUtils.getMonthEndTime()
                endTime = BitmapChangeUtils.getMonthStartTime()
            }
            "4" -> {
                // An empty start string is sent for "4", so only the end bound is set.
                startTime = ""
                endTime = BitmapChangeUtils.getDayEndTime()
            }
            else -> {
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }
        }
        // Only startTime and endTime depend on state; the other positional arguments are fixed,
        // with page 1 and size 10.
        getViewModel().notifyItemSearch(
            CollectionRequestModel(
                "",
                "",
                1,
                10,
                "",
                startTime,
                endTime,
                null,
                null
            )
        )
        // observer() runs on every CollectionNoficationChangeData, so this check keeps it to one
        // LiveData observer. That observer is tied to viewLifecycleOwner and removed with the
        // view, so a recreated view attaches a new one.
        if (!getViewModel().requestCollectionLiveData.hasObservers()) {
            getViewModel().requestCollectionLiveData.observe(viewLifecycleOwner, { result ->
                var msgRequestResult = result.getOrNull()
                if (msgRequestResult == null) {
                    "网络请求失败1".showToast()
                    return@observe
                }
                // The unchecked cast throws ClassCastException if the successful result is not a
                // CollectionModule.
                var resData = msgRequestResult as CollectionModule
                // Only code "200" with non-null itemData updates the badges; any other code shows
                // an error toast and leaves the counts as they were.
                when (resData.code) {
                    "200" -> {
                        var itemData = resData.itemData
                        if (itemData != null) {
                            tv_all_number.text = "${itemData.allNum}"
                            tv_un_number.text = "${itemData.notifyFailNum}"
                            tv_no_number.text = "${itemData.unPickNum}"

                        }
                    }
                    else -> {
                        "服务器异常".showToast()
                        return@observe
                    }
                }

            })
        }

    }

    companion object {

        fun newInstance(): CollectionPageFragment {
            return CollectionPageFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Swiping is turned off, so pages change only through setCurrentItem. The callback
        // registered below fires for those changes as well, keeping the indicators in step.
        getViewPager()!!.isUserInputEnabled = false
        getViewPager()!!.setCurrentItem(0)
        getViewPager()!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showViewCollection(position)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each icon both moves the pager and calls showViewCollection directly. The page callback then
     * calls it again with the same index, which is harmless because the method only sets
     * visibilities.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_all_collection -> {
                getViewPager()!!.setCurrentItem(0)
                showViewCollection(0)

            }
            R.id.iv_uncollection -> {
                getViewPager()!!.setCurrentItem(1)
                showViewCollection(1)
            }
            R.id.iv_oncollection -> {
                getViewPager()!!.setCurrentItem(2)
                showViewCollection(2)
            }
            // The label and its surrounding row open the same popup, and CollectionNoficationDate
            // events open it too.
            R.id.tv_choice_day, R.id.ll_collection_choice_day -> {
                showChoiceDateDialog()
            }
        }
    }

    private fun showChoiceDateDialog() {
        // The current style is passed in so the popup can show the active choice, and the popup is
        // anchored to the arrow icon.
        ChoiceTimePopWindow(requireActivity(), GlobalUtil.COLLECTION_TIME_STYLE,
            object : ChoiceTimePopWindow.onChoiceTimeListenter {
                @SuppressLint("SetTextI18n")
                override fun getChoiceTime(style: Int) {
                    // Each branch updates the global style before posting the event, so listeners
                    // reading COLLECTION_TIME_STYLE see the new range; a style outside 1 to 4
                    // changes nothing and posts nothing.
                    when (style) {
                        1 -> {
                            GlobalUtil.COLLECTION_TIME_STYLE = "1"
                            tv_choice_day.text = "只看今天"
                            EventBus.getDefault().post(CollectionNoficationTimeEvent())
                        }
                        2 -> {
                            GlobalUtil.COLLECTION_TIME_STYLE = "2"
                            tv_choice_day.text = "一周内"
                            EventBus.getDefault().post(CollectionNoficationTimeEvent())
                        }
                        3 -> {
                            GlobalUtil.COLLECTION_TIME_STYLE = "3"
                            tv_choice_day.text = "一个月内"
                            EventBus.getDefault().post(CollectionNoficationTimeEvent())
                        }
                        4 -> {
                            GlobalUtil.COLLECTION_TIME_STYLE = "4"
                            tv_choice_day.text = "历史所有"
                            EventBus.getDefault().post(CollectionNoficationTimeEvent())
                        }
                    }
                }
            }).showPopupWindow(iv_choice_day)
    }

    /**
     * Keeps exactly one of the three indicator views visible, matching pager index 0, 1 or 2; null
     * or any other index leaves the indicators unchanged.
     */
    fun showViewCollection(tab: Int?) {
        when (tab) {
            0 -> {
                view_all_collection.visibility = View.VISIBLE
                view_un_collection.visibility = View.GONE
                view_no_collection.visibility = View.GONE

            }
            1 -> {
                view_all_collection.visibility = View.GONE
                view_un_collection.visibility = View.VISIBLE
                view_no_collection.visibility = View.GONE
            }
            2 -> {
                view_all_collection.visibility = View.GONE
                view_un_collection.visibility = View.GONE
                view_no_collection.visibility = View.VISIBLE
            }
        }
    }
}
