/*
 * Shows the logged-in user's account balances and a paged list of bill entries inside a
 * pull-to-refresh layout, and sends users without a login to the login screen. Two view-model
 * requests drive the screen. Account info flows through userAccountLiveData into the global user
 * and the balance labels. Refresh and load-more gestures call fetchBill with param, and the
 * fetchBillLiveData observer then replaces or appends dataSet based on the layout's refresh state
 * and advances the page counter. loadFailed uses whether dataSet holds entries to choose between a
 * full error view and a toast.
 */
package com.brilalor.pigeon.ui.minePage.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.minePage.account.invest.InvestActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_expman_account.*

class AccountActivity : BaseActivity() {
    // Holds the bill page counter: a refresh resets it to 1, and each successful bill response
    // adds one to it.
    var param: PageQueryParam = PageQueryParam()
    private val viewModel: UserAuthViewModel by lazy { ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(UserAuthViewModel::class.java) }
    // Starts as a reference to the global cached list, so the screen can show entries before the
    // first response arrives.
    private var dataSet = GlobalUtil.CACHED_CAPITAL_DETAIL_LIST // 本地缓存的账户流水信息列表数据
    // Both groups stay null until the end of setupViews; the ?. calls below skip them until then.
    private var getDataView: Group? = null
    private var nullDataView: Group? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no logged-in user, the activity opens login and finishes without inflating its
        // layout; otherwise it inflates the layout and requests fresh account info.
        when (GlobalUtil.LOGGED_IN_USER) {
            null -> {
                UserLoginActivity.start(this)
                finish()
            }
            else -> {
                setContentView(R.layout.activity_expman_account)
                // The reply arrives through the userAccountLiveData observer registered in
                // observe().
                viewModel.userAccountInfo()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page label, so the analytics page time
        // covers only the visible period.
        TCAgent.onPageStart(this, "资金账户页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "资金账户页")
    }

    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.account_page) // 设置顶部导航栏title
        // The 7-day option starts selected and the 15- and 30-day options start cleared.
        near_7_days.isSelected = true
        near_15_days.isSelected = false
        near_30_days.isSelected = false
        initRecyclerView()
        initListener()
        observe()
        // Fills the labels from the locally held user before any network reply arrives.
        setData()
        // Starts the header refresh, which runs the onRefresh listener set in initRecyclerView and
        // fetches page 1.
        refreshLayout.autoRefresh()
        getDataView = findViewById(R.id.get_data_group)
        nullDataView = findViewById(R.id.null_data_group)
    }

    private fun setData() {
        // Each label shows 0.0 when the user, the account or the field is null.
        amount_label.text = "${GlobalUtil.LOGGED_IN_USER?.account?.balance ?: 0.0}"
        pre_amount_label.text = "${GlobalUtil.LOGGED_IN_USER?.account?.total ?: 0.0}"
        pre_av_amount_label.text = "${GlobalUtil.LOGGED_IN_USER?.account?.canUse ?: 0.0}"
        pre_fz_amount_label.text = "${GlobalUtil.LOGGED_IN_USER?.account?.freeze ?: 0.0}"
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is given the same list object as dataSet. The observer later reassigns it
        // whenever dataSet changes.
        recyclerView.adapter = AccountAdapter(this, dataSet)
        recyclerView.setHasFixedSize(true)
        // 固定尺寸
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            // Sends the page number that the observer already advanced after the last successful
            // response.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // 加载账单数据
                viewModel.fetchBill(param)
            }
        })

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Hides the error view and restarts from page 1. If param.page is null, the ?. call
            // leaves it unset.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                hideLoadErrorView()
                // 重置页码
                param.page?.current = 1
                // 加载账单数据
                viewModel.fetchBill(param)
            }
        })
    }

    // Example: when the list is empty the error image and message replace the data group; when
    // entries are shown only a toast appears. A null msg falls back to the unknown-error string.
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        if (dataSet.isEmpty()) { // 本地缓存找不到数据：界面显示错误信息
            getDataView?.visibility = View.GONE
            nullDataView?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.ic_load_page_err)
            findViewById<TextView>(R.id.tv)?.text = msg ?: GlobalUtil.getString(R.string.unknown_error)
        } else { // 本地缓存有数据：提示Toast
            (msg?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    // Back always opens MainActivity and finishes this screen instead of returning to the previous
    // one.
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    fun initListener() {
        // One handler serves both views. Inside the lambda, this is compared with each view, so
        // the activity must be named as this@AccountActivity.
        setOnClickListener(invest_btn, titleBarNavigateBefore){
            when(this){
                invest_btn -> {
                    InvestActivity.start(this@AccountActivity)
                    TCAgent.onEvent(this@AccountActivity, "资金账户页-充值button")
                }
                titleBarNavigateBefore -> {
                    onBackPressed()
                }
            }
        }
    }

    // A ReloadAccountEvent reloads both the balances and the bill list. Other events get only the
    // base handling.
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when(messageEvent){
            is ReloadAccountEvent -> {
                viewModel.userAccountInfo()
                refreshLayout.autoRefresh()
            }
        }
    }

    private fun observe() {
        // 观察获取用户账户信息接口的返回数据
        if (!viewModel.userAccountLiveData.hasObservers()) {
            viewModel.userAccountLiveData.observe(this, Observer {
                    result ->
                val response = result.getOrNull()
                when (response) {
                    null -> ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast() // 显示失败信息小Toast
                    else -> {
                        val accountInfoResultModel = response as UserAccountInfoResultModel
                        // The business code is compared as the string "200", not as a number.
                        when (accountInfoResultModel.code) { // 业务代码，"200"表示成功
                            "200" -> {
                                val loggedInUser = GlobalUtil.LOGGED_IN_USER
                                // Replaces only the account part of the global user, writes the
                                // user back, and redraws the labels.
                                loggedInUser?.account = accountInfoResultModel.data.accountInfoVo
                                GlobalUtil.LOGGED_IN_USER = loggedInUser // store to globalUtil.
                                setData()
                            }
                            else -> accountInfoResultModel.msg?.showToast() // 显示失败信息小Toast
                        }
                    }
                }
            })
        }
        // 观察获取账单流水的接口的返回数据
        if (!viewModel.fetchBillLiveData.hasObservers()) {
            viewModel.fetchBillLiveData.observe(this, Observer { result ->
                val response = result.getOrNull()
                when (response) { // 返回数据为空
                    null -> {
                        ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast() // 显示失败信息小Toast
                    }
                    else -> {
                        val billResultModel = response as BillModel
                        when (billResultModel.code) { // 业务代码，"200"表示成功
                            "200" -> {
                                // 显示数据视图
                                getDataView?.visibility = View.VISIBLE
                                nullDataView?.visibility = View.GONE
                                // 根据刷新状态更新列表
                                when (refreshLayout.state) {
                                    // None and Refreshing both replace the whole list; Loading
                                    // appends; any other state is reported through loadFailed.
                                    RefreshState.None,
                                    RefreshState.Refreshing, -> { // header refreshing
                                        // The list is cleared before dataSet is repointed. Because
                                        // dataSet may still refer to the cached list object, the
                                        // clear empties that shared list.
                                        dataSet.clear()
                                        // Both dataSet and the global cache now point to the new
                                        // itemList, which the adapter is then given.
                                        dataSet = billResultModel.itemList  // 重新加载
                                        GlobalUtil.CACHED_CAPITAL_DETAIL_LIST = billResultModel.itemList // store to globalUtil.
                                        // 刷新
                                        (recyclerView.adapter as AccountAdapter).dataSet = dataSet
                                        (recyclerView.adapter as AccountAdapter).notifyDataSetChanged()
                                    }
                                    // A footer load appends the new page's items to the list
                                    // already shown.
                                    RefreshState.Loading -> { // footer loading
                                        for(item in billResultModel.itemList){
                                            dataSet.add(item)
                                        }
                                        // 刷新
                                        (recyclerView.adapter as AccountAdapter).dataSet = dataSet
                                        (recyclerView.adapter as AccountAdapter).notifyDataSetChanged()
                                    }
                                    else -> loadFailed("数据加载异常")
                                }
                                // 更新分页参数
                                param.page?.current = param.page?.current?.plus(1)
                                // 没有更多数据
                                if (billResultModel.page?.current!! >= billResultModel.page?.pages!!) {
                                    refreshLayout.finishLoadMoreWithNoMoreData()
                                }
                                refreshLayout.closeHeaderOrFooter()
                                // A successful response that leaves no entries shows the
                                // empty-data tip as a full error view, because dataSet is empty.
                                if(dataSet.isEmpty()){
                                    loadFailed(getString(R.string.empty_money_data_tips))
                                }
                            }
                            else -> {
                                // For a non-200 code, the message both drives loadFailed and is
                                // shown as a toast.
                                loadFailed(getString(R.string.sys_err) + billResultModel.msg)
                                billResultModel.msg?.showToast() // 显示失败信息小Toast
                            }
                        }
                    }
                }
                // Runs after every outcome, failures included, so the header or footer animation
                // always stops.
                refreshLayout.closeHeaderOrFooter()
            })
        }
    }

    companion object {
        fun start(context: Context) {
            // SINGLE_TOP reuses this activity when it is already on top of the task instead of
            // stacking another copy.
            context.startActivity(Intent(context, AccountActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
