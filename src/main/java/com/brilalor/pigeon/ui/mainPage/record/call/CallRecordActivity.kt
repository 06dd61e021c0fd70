/*
 * Shows a paged list of call records and keeps today's send counts in a label above it.
 * Pull-to-refresh and load-more both go through MessageViewModel.callRecord with one shared
 * SearchModel, and every reply arrives on callRecordLiveData. The observer either replaces the
 * list (refresh) or appends to it (load more), then advances the page index. The list starts as
 * the cached list in GlobalUtil, and each refresh writes its first page back to that cache.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.mainPage.record.search.RecordSearchContainerActivity
import com.brilalor.pigeon.utils.InjectorUtil

class CallRecordActivity : BaseActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top of the task instead of
         * stacking a second one.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CallRecordActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        }
    }

    /**
     * This holds the same list object as the cache, not a copy, so clearing it also empties the
     * cache until a new list is assigned.
     */
    private var dataSet: ArrayList<SmsRecordModel.RECORD>? = GlobalUtil.CACHED_CALL_RECORD_LIST
    /**
     * Refresh and load-more share this request, so pageIndex carries over between calls and only
     * the refresh listener resets it.
     */
    private var param = SearchModel()

    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory).get(MessageViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_record_page)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name, so the analytics timing
        // covers only the visible period.
        TCAgent.onPageStart(this, "云呼记录页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "云呼记录页")
    }

    /**
     * The adapter and observer are set up before autoRefresh, because autoRefresh fires the
     * refresh listener and its reply must find both in place.
     */
    override fun setupViews() {
        super.setupViews()
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = GlobalUtil.getString(R.string.call_record)
        initRecyclerView()
        observe()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        findViewById<ImageView>(R.id.ivNavigateEnd).setImageDrawable(getDrawable(R.drawable.ic_search))
        findViewById<ImageView>(R.id.ivNavigateEnd).setPadding(12f.dp2px(), 12f.dp2px(), 12f.dp2px(), 12f.dp2px())
        findViewById<ImageView>(R.id.ivNavigateEnd).visibility = View.VISIBLE
        // The end icon of the navigation bar becomes a search button that opens the record search
        // screen.
        setOnClickListener(findViewById<ImageView>(R.id.ivNavigateEnd)) {
            RecordSearchContainerActivity.start(this@CallRecordActivity,3)
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // This requires the cached list to be non-null when the screen is built; the adapter gets
        // that list object itself.
        val adapter = CallRecordAdapter(this, dataSet!!)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        // No reset here, so each load-more asks for whatever pageIndex the last success left.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.callRecord(param)
        }

        // Each refresh restarts at page 1, which makes the reply replace the list rather than
        // extend it.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            param.pageIndex = 1
            param.channelType = 1
            viewModel.callRecord(param)
        }
    }

    /**
     * An empty list gets a full error view. If rows are already shown, only a toast appears, so
     * those rows stay visible.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        if (dataSet.isNullOrEmpty()) {
            showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {}
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun observe() {
        // This guard keeps a second setup from adding another observer that would handle each
        // reply twice.
        if (viewModel.callRecordLiveData.hasObservers()) return
        viewModel.callRecordLiveData.observe(this, Observer { result ->
            val model = result.getOrNull() as SmsRecordModel?
            if (model == null) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                // A null result means the request itself failed; the failure tip comes from the
                // exception.
                loadFailed("${getString(R.string.request_err)}${ResponseHandler.getFailureTips(result.exceptionOrNull())}")
            } else {
                when (model.code) {
                    "200" -> {
                        val itemList = model.recordData?.searchNotify?.itemList
                        if (itemList != null && itemList.isEmpty()){
                            // An empty page still sets the label, with all counts at zero.
                            var statistics ="今日发送:0(发送成功:0，发送失败:0)"
                           val builder = SpannableStringBuilder(statistics)
                            val yellowSpan = ForegroundColorSpan(Color.argb(255,51,99,240))
                            // Index 5 is the first character after the five-character prefix, so
                            // the span colours the single "0" for the total.
                            builder.setSpan(yellowSpan,5,6,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        findViewById<TextView>(R.id.statisc_label).setText(builder)
                         }else{
                            var send_total_today = model.recordData?.searchNotify?.sendTotalToday
                            var send_succ_today = model.recordData?.searchNotify?.sendSuccToday
                            var send_fail_today = model.recordData?.searchNotify?.sendFailToday
                           val statistics ="今日发送:${send_total_today}(发送成功:${send_succ_today}，发送失败:${send_fail_today})"
                            val builder = SpannableStringBuilder(statistics)
                            val yellowSpan = ForegroundColorSpan(Color.argb(255,51,99,240))
                            // The span covers only the total count. For a total of 12 it runs from
                            // 5 to 7, colouring "12".
                            builder.setSpan(yellowSpan,5,5+send_total_today.toString().length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        findViewById<TextView>(R.id.statisc_label).setText(builder)
                        }
                        // A null or empty page ends loading and is reported as empty data through
                        // loadFailed.
                        if (itemList.isNullOrEmpty()) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                            loadFailed(getString(R.string.empty_data_tips))
                        } else {
                            // The layout's state tells which gesture made the request: Refreshing
                            // (or None) replaces the list, and Loading appends to it.
                            when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                                RefreshState.Refreshing, RefreshState.None -> {
                                    //如果下拉刷新把总数量置为零
                                    dataSet?.clear()
                                    // The adapter gets the new list object and the cache is
                                    // pointed at it.
                                    dataSet = model.recordData!!.searchNotify!!.itemList
                                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as CallRecordAdapter).dataSet = (dataSet!!)
                                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as CallRecordAdapter).notifyDataSetChanged()
                                    GlobalUtil.CACHED_CALL_RECORD_LIST = model.recordData!!.searchNotify!!.itemList
                                }
                                RefreshState.Loading -> {
                                    // contains relies on RECORD equality, so a row that is equal
                                    // to one already shown is skipped rather than duplicated.
                                    model.recordData!!.searchNotify!!.itemList!!.forEach {
                                        if (!dataSet!!.contains(it)) dataSet!!.add(it)
                                    }
                                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as CallRecordAdapter).dataSet = (dataSet!!)
                                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as CallRecordAdapter).notifyDataSetChanged()
                                }
                                else -> {
                                    // In any other state the reply is not applied; only the
                                    // failure path runs.
                                    loadFailed("数据加载异常")
                                }
                            }
                            // The page advances only after a non-empty success. A null pageIndex
                            // stays null.
                            param.pageIndex = param.pageIndex?.plus(1)
                            // For example, current 3 with pages 3 disables further load-more;
                            // current 2 with pages 3 leaves it on.
                            if (model.page.current!! >= model.page.pages!!) {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                            }
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                        }
                    }
                    else -> {
                        // A non-200 code shows the server message as a toast and also passes it
                        // through loadFailed.
                        model.msg?.showToast()
                        loadFailed("${getString(R.string.sys_err)}${model.msg}")
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                    }
                }
            }
        })
    }
}
