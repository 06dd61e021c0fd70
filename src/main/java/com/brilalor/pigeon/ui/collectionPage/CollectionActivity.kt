/*
 * Shows the pickup-notification screen. Three tab icons switch a non-swipeable ViewPager2 between
 * three CollectionDataFragment pages, and each tab has a marker view that is shown only while its
 * page is selected. The date filter is shared through GlobalUtil.COLLECTION_TIME_STYLE, which
 * holds "1" to "4". The date popup writes it, relabels the day button and posts
 * CollectionNoficationTimeEvent. The three counts arrive either as CollectionNoficationEvent in
 * onMessageEvent or from observer(), which queries MessageViewModel over a range derived from the
 * filter. View fields are assigned in onCreate, and later `!!` uses throw if they run earlier.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CollectionChildInitEvent
import com.brilalor.pigeon.event.CollectionNoficationChangeData
import com.brilalor.pigeon.event.CollectionNoficationDate
import com.brilalor.pigeon.event.CollectionNoficationEvent
import com.brilalor.pigeon.event.CollectionNoficationInit
import com.brilalor.pigeon.event.CollectionNoficationTimeEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logV
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.utils.BitmapChangeUtils
import com.brilalor.pigeon.utils.InjectorUtil

import org.greenrobot.eventbus.EventBus

/**
 *员工取件通知页面
 * */
class CollectionActivity : BaseActivity(), View.OnClickListener {


    /**
     * Built on first access, which only happens in observer(), using the factory from
     * InjectorUtil.
     */
    private val viewModel by lazy { ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(MessageViewModel::class.java) }

    companion object {
        /**
         * With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused
         * instead of a second one being stacked.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CollectionActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * All view references stay null until onCreate has called setContentView and the findViewById
     * lookups.
     */
    private var iv_all_collection: ImageView? = null
    private var iv_un_collection: ImageView? = null
    private var iv_no_collection: ImageView? = null
    private var tv_all_number: TextView? = null
    private var tv_un_number: TextView? = null
    private var tv_no_number: TextView? = null
    private var view_all_collection: View? = null
    private var view_no_collection: View? = null
    private var view_un_collection: View? = null
    /**
     * Not private, unlike the other view fields.
     */
    var viewPager: ViewPager2? = null
    private var tv_choice_day: TextView? = null
    private var ll_collection_choice_day: ViewGroup? = null
    private var iv_choice_day: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.layout_collection_page)
        // Pairs with the onPageEnd call in onStop; onRestart repeats the start call for each later
        // visible period.
        TCAgent.onPageStart(this, "取件标记页面")
        logV("ONmESSAGE", "onCreate")

        //初始化取件通知数据
        initData()

        iv_choice_day = findViewById<ImageView>(R.id.iv_choice_day)//日期选择按钮的图标
        //各种状态的取件标记
        iv_all_collection = findViewById<ImageView>(R.id.iv_all_collection)
        tv_all_number = findViewById<TextView>(R.id.tv_all_number)
        view_all_collection = findViewById<View>(R.id.view_all_collection)
        // Field and id names cross over. The "un" fields bind the no_collection ids and the "no"
        // fields bind the on_collection ids.
        iv_un_collection = findViewById<ImageView>(R.id.iv_uncollection)
        tv_un_number = findViewById<TextView>(R.id.tv_no_collection_number)
        view_un_collection = findViewById<View>(R.id.view_no_collection)
        iv_no_collection = findViewById<ImageView>(R.id.iv_oncollection)
        tv_no_number = findViewById<TextView>(R.id.tv_on_collection_number)
        view_no_collection = findViewById<View>(R.id.view_on_collection)
        tv_choice_day = findViewById(R.id.tv_choice_day)
        ll_collection_choice_day=findViewById(R.id.ll_collection_choice_day)


        findViewById<ImageView>(R.id.iv_coll_back).setOnClickListener {

            finish()
        }

        viewPager = findViewById<ViewPager2>(R.id.viewPager)

        iv_all_collection!!.setOnClickListener(this)
        iv_un_collection!!.setOnClickListener(this)
        iv_no_collection!!.setOnClickListener(this)
        tv_choice_day!!.setOnClickListener(this)
        ll_collection_choice_day!!.setOnClickListener(this)

        //ViewPager2
        viewPager?.offscreenPageLimit = 1
        // The item is set before the adapter is attached, so page 0 is also the starting page of
        // the adapter.
        viewPager!!.currentItem = 0
        // First access here builds the lazy adapter with the three pre-made fragments.
        viewPager?.adapter = adapter
        viewPager!!.isUserInputEnabled = false//禁止滑动
        // Keeps the markers in sync with page changes from any source. onClick also calls
        // showViewCollection directly; the second call finds the visibilities already set and
        // changes nothing.
        viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                showViewCollection(position)
            }
        })


    }


    override fun onRestart() {
        super.onRestart()
        TCAgent.onPageStart(this, "取件标记页面")
    }

    override fun onStop() {
        super.onStop()
        TCAgent.onPageEnd(this, "取件标记页面")
    }


    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is CollectionNoficationEvent) {
            // The failed-notify count goes to tv_un_number and the not-picked count to
            // tv_no_number, the same mapping observer() uses.
            tv_all_number!!.setText(messageEvent.allNum.toString())
            tv_un_number!!.setText(messageEvent.notifyFailNum.toString())
            tv_no_number!!.setText(messageEvent.unPickNum.toString())
        } else if (messageEvent is CollectionNoficationInit) {
            // Resets both the label and the shared style to "today". Only an event with type 2
            // also tells the child pages to reinitialise.
            tv_choice_day!!.text = "只看今天"
            initData()
            if (messageEvent.type == 2) {
                EventBus.getDefault().post(CollectionChildInitEvent())//发送初始化子件事件
            }

        } else if (messageEvent is CollectionNoficationDate) {//日期弹框
            showChoiceDateDialog()
        }else if(messageEvent is CollectionNoficationChangeData){//已登录时重新查询数量
            // Without a logged-in user, no count query is sent and the numbers keep their old
            // values.
            if (GlobalUtil.LOGGED_IN_USER != null) {
                observer()
            }
        }
    }

    /**
     * 筛选条件初始化
     * */
    private fun initData() {
        // Only resets the filter value; it neither relabels the button nor refetches anything.
        GlobalUtil.COLLECTION_TIME_STYLE = "1"//1今天 2近一周，3近一个月，4，历史所有
    }

    override fun onClick(v: View?) {
        // Only the five views registered in onCreate call this. Their ids map the tabs to pages 0,
        // 1 and 2.
        when (v!!.id) {
            R.id.iv_all_collection -> {
                viewPager!!.currentItem = 0
                showViewCollection(0)
            }
            R.id.iv_uncollection -> {
                viewPager!!.currentItem = 1
                showViewCollection(1)
            }
            R.id.iv_oncollection -> {
                viewPager!!.currentItem = 2
                showViewCollection(2)
            }
            R.id.tv_choice_day, R.id.ll_collection_choice_day -> {//日期选择
                showChoiceDateDialog()
            }

            else -> {
            }
        }
    }


    /**
     * 显示收件状态
     **/
    fun showViewCollection(tab: Int?) {
        // A null tab or any value outside 0 to 2 leaves all three markers as they are. Each branch
        // writes a visibility only when it differs from the target.
        if (tab == 0) {
            if (view_all_collection!!.visibility != View.VISIBLE) {
                view_all_collection!!.visibility = View.VISIBLE
            }
            if (view_no_collection!!.visibility != View.GONE) {
                view_no_collection!!.visibility = View.GONE
            }
            if (view_un_collection!!.visibility != View.GONE) {
                view_un_collection!!.visibility = View.GONE
            }

        } else if (tab == 1) {
            if (view_un_collection!!.visibility != View.VISIBLE) {
                view_un_collection!!.visibility = View.VISIBLE
            }
            if (view_all_collection!!.visibility != View.GONE) {
                view_all_collection!!.visibility = View.GONE
            }
            if (view_no_collection!!.visibility != View.GONE) {
                view_no_collection!!.visibility = View.GONE
            }
        } else if (tab == 2) {
            if (view_no_collection!!.visibility != View.VISIBLE) {
                view_no_collection!!.visibility = View.VISIBLE
            }
            if (view_all_collection!!.visibility != View.GONE) {
                view_all_collection!!.visibility = View.GONE
            }
            if (view_un_collection!!.visibility != View.GONE) {
                view_un_collection!!.visibility = View.GONE
            }
        }
    }

    /**
     * 显示日期选择的popwindow
     * */
    private fun showChoiceDateDialog() {
        // The popup receives the current style string. Styles 1 to 4 each store the matching
        // string, set the label and post the time event; any other int is ignored.
        var choice = ChoiceTimePopWindow(this, GlobalUtil.COLLECTION_TIME_STYLE, object : ChoiceTimePopWindow.onChoiceTimeListenter {
            override fun getChoiceTime(style: Int) {
                when (style) {
                    1 -> {
                        GlobalUtil.COLLECTION_TIME_STYLE = "1"
                        tv_choice_day!!.text = "只看今天"
                        EventBus.getDefault().post(CollectionNoficationTimeEvent())//日期时间的选择
                    }
                    2 -> {
                        GlobalUtil.COLLECTION_TIME_STYLE = "2"
                        tv_choice_day!!.text = "一周内"
                        EventBus.getDefault().post(CollectionNoficationTimeEvent())//日期时间的选择
                    }
                    3 -> {
                        GlobalUtil.COLLECTION_TIME_STYLE = "3"
                        tv_choice_day!!.text = "一个月内"
                        EventBus.getDefault().post(CollectionNoficationTimeEvent())//日期时间的选择
                    }

                    4 -> {
                        GlobalUtil.COLLECTION_TIME_STYLE = "4"
                        tv_choice_day!!.text = "历史所有"
                        EventBus.getDefault().post(CollectionNoficationTimeEvent())//日期时间的选择
                    }

                }
            }
        })
        // The popup is anchored to the calendar icon, whether it was opened by the text, the
        // layout or an event.
        choice.showPopupWindow(iv_choice_day)
    }

    private fun observer() {
        // Starts with today's range. The else branch repeats it, so an unknown style string also
        // queries today.
        var startTime: String = BitmapChangeUtils.getDayStartTime()
        var endTime: String = BitmapChangeUtils.getDayEndTime()
        when (GlobalUtil.COLLECTION_TIME_STYLE) {
            "1" -> {//今天
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }
            "2" -> {//近一周
                startTime = BitmapChangeUtils.getWeekEndTime()
                endTime = BitmapChangeUtils.getWeekStartTime()
            }
            "3" -> {//近一个月
                startTime = BitmapChangeUtils.getMonthEndTime()
                endTime = BitmapChangeUtils.getMonthStartTime()
            }
            "4" -> {//历史所有
                // 传空
                startTime = ""
                // Style "4" sends an empty start together with the end of today.
                endTime = BitmapChangeUtils.getDayEndTime()

            }
            else -> {
                startTime = BitmapChangeUtils.getDayStartTime()
                endTime = BitmapChangeUtils.getDayEndTime()
            }

        }
        // A new request is sent on every call. Only the count fields of the reply are read here.
        viewModel.notifyItemSearch(CollectionRequestModel("", "", 1, 10, "", startTime, endTime, null,null))//请求通知查询列表
        // The guard attaches the handler once. Without it, each call would add another observer,
        // and every result would update the views and show toasts once per observer.
        if (!viewModel.requestCollectionLiveData.hasObservers()) {
            viewModel.requestCollectionLiveData.observe(this, Observer {

                // A failed Result becomes null here and shows the network-failure toast.
                val requestResultModel = it.getOrNull()
                if (requestResultModel == null) {
                    "网络请求失败1".showToast()
                    return@Observer
                }
                // Only code "200" updates the counts, and only when itemData is present. Any other
                // code shows the server-error toast.
                when (requestResultModel.code) {
                    "200" -> {
                        if (requestResultModel.itemData != null) {
                            //查询时重新赋值
                            tv_all_number!!.text = requestResultModel.itemData!!.allNum.toString()
                            tv_no_number!!.text = requestResultModel.itemData!!.unPickNum.toString()
                            tv_un_number!!.text = requestResultModel.itemData!!.notifyFailNum.toString()
                        }
                    }
                    else -> {
                        "服务器异常".showToast()
                        return@Observer

                    }

                }


            })
        }
    }

    /**
     * Built when the activity object is constructed. Arguments 1, 2 and 3 sit at pages 0, 1 and 2.
     */
    val initFragments = arrayOf<Fragment>(
            CollectionDataFragment.newInstance(1),
            CollectionDataFragment.newInstance(2),
            CollectionDataFragment.newInstance(3)
    )

    /**
     * Lazy, so the adapter is only created when onCreate first reads it.
     */
    val adapter by lazy {
        VpAdapter(this).apply {
            addFragments(initFragments)
        }
    }

    /**
     * As an inner class, the adapter holds a reference to the activity.
     */
    inner class VpAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

        private val fragments= mutableListOf<Fragment>()

        fun addFragments(fragment : Array<Fragment>){
            fragments.addAll(fragment)
        }

        /**
         * The item count equals the number of added fragments, which is three here.
         */
        override fun getItemCount() = fragments.size

        /**
         * Hands back the stored instance for the position instead of creating a new fragment.
         */
        override fun createFragment(position: Int) = fragments[position]
    }
}
