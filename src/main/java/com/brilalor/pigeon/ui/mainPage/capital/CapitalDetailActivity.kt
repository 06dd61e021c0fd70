/*
 * Shows the logged-in user's capital bill records in a paged list with pull-to-refresh and
 * load-more. A refresh resets the page cursor in param to 1, while a load-more reuses the cursor
 * as it stands; both call fetchBill on the view model. The one observer on fetchBillLiveData
 * replaces or appends rows depending on the refresh layout's state, then advances the cursor. The
 * list starts from the globally cached records, and a successful refresh writes the new records
 * back to that cache.
 */
package com.brilalor.pigeon.ui.mainPage.capital

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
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
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil

class CapitalDetailActivity : BaseActivity() {
    /**
     * This is the request cursor sent with each fetch; page.current is the next page to ask for,
     * and it is left alone when page is null.
     */
    var param = PageQueryParam()

    /**
     * Starts as the same list object as the global cache, so cached rows show before the first
     * response arrives.
     */
    private var dataSet = GlobalUtil.CACHED_CAPITAL_DETAIL_LIST

    companion object {
        /**
         * With single-top, an instance already at the top of the task is reused instead of a new
         * one being stacked.
         */
        fun start(context: Context) {
            val intent = Intent(context, CapitalDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a logged-in user the page closes right after opening the login screen, and no
        // layout is set.
        if (GlobalUtil.LOGGED_IN_USER == null) {

            UserLoginActivity
                .start(this)
            finish()
        } else {

            setContentView(R.layout.activity_capital_detail)
        }
    }

    override fun onResume() {
        super.onResume()

        TCAgent.onPageStart(this, "资金明细页")
    }

    override fun onPause() {
        super.onPause()

        TCAgent.onPageEnd(this, "资金明细页")
    }

    override fun setupViews() {
        super.setupViews()

        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text =
            GlobalUtil.getString(R.string.captital_detail_page)
        findViewById<ImageView>(R.id.titleBarNavigateBefore).setOnClickListener {
            onBackPressed()
        }

        initRecyclerView()
        observe()

        // Starting a refresh here fires the refresh listener, which makes the first request with
        // page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Back returns to the main screen and finishes this one rather than popping the back stack;
     * the title-bar button takes the same path.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    private fun initRecyclerView() {
        val recyclerView = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = recyclerView
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            CapitalDetailAdapter(this, dataSet)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            viewModel.fetchBill(param)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            hideLoadErrorView()

            param.page?.current = 1
            viewModel.fetchBill(param)
        }
    }

    /**
     * If no rows are on screen, the failure shows as a full error view; if rows are already shown,
     * it shows only as a toast.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)

        if (dataSet.isEmpty()) {
            showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) { }
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun observe() {
        // Registering only when no observer exists keeps a result from being handled twice.
        if (!viewModel.fetchBillLiveData.hasObservers()) {

            viewModel
                .fetchBillLiveData
                .observe(this, Observer {
                    // A null model means the request itself failed, so the exception is turned
                    // into failure tips; a model whose code is not "200", or that has no items, is
                    // reported through loadFailed instead.
                    with(it.getOrNull() as BillModel?) {
                        if (this == null) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()

                            loadFailed(
                                getString(R.string.request_err) + ResponseHandler.getFailureTips(it.exceptionOrNull())
                            )
                            return@Observer
                        }

                        if (code != "200") {

                            msg?.showToast()

                            loadFailed(getString(R.string.sys_err) + msg)
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                            return@Observer
                        }
                        if (itemList.isNullOrEmpty()) {
                            loadFailed(getString(R.string.empty_data_tips))
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                            return@Observer
                        }

                        when (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                            // In the None or Refreshing state the rows are replaced: the shared
                            // list is emptied, then dataSet, the cache and the adapter all point
                            // at the new itemList.
                            RefreshState.None, RefreshState.Refreshing -> {
                                dataSet.clear()
                                dataSet = itemList
                                GlobalUtil.CACHED_CAPITAL_DETAIL_LIST = itemList

                                (findViewById<RecyclerView>(R.id.recyclerView)).adapter.let {
                                    (it as CapitalDetailAdapter).dataSet = (dataSet)
                                }
                                (findViewById<RecyclerView>(R.id.recyclerView)).adapter.let {
                                    (it as CapitalDetailAdapter).notifyDataSetChanged()
                                }
                            }
                            RefreshState.Loading -> {
                                // Load-more appends to that same list, so after a refresh the
                                // cache also grows with each further page.
                                itemList.forEach { dataSet.add(it) }
                                (findViewById<RecyclerView>(R.id.recyclerView)).adapter.let {
                                    (it as CapitalDetailAdapter).dataSet = (dataSet)
                                }
                                (findViewById<RecyclerView>(R.id.recyclerView)).adapter.let {
                                    (it as CapitalDetailAdapter).notifyDataSetChanged()
                                }
                            }
                            else -> loadFailed("数据加载异常~")
                        }

                        // The next request asks for the following page; the stop check uses the
                        // page info returned in the response, so a response with current 3 and
                        // pages 3 ends load-more.
                        param.page?.current = param.page?.current?.plus(1)
                        if (page?.current!! >= page?.pages!!) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        }

                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                    }
                })
        }
    }

    /**
     * Created on first use through the injected factory and scoped to this activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(UserAuthViewModel::class.java)
    }

}
