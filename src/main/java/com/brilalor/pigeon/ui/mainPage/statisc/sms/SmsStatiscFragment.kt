/*
 * Loads paged SMS statistics through MessageViewModel into a pull-to-refresh list backed by
 * SmsStatiscAdapter. onActivityCreated wires the list and the refresh callbacks, then attaches the
 * observer, and loadDataOnce triggers the first refresh. A refresh requests page 1 and replaces
 * the list, while a load-more requests the next page and appends to it. One LiveData handler
 * serves both and picks the branch from the refresh layout's state. The latest refreshed list is
 * stored in GlobalUtil.CACHED_SMS_STATISC_LIST.
 */
package com.brilalor.pigeon.ui.mainPage.statisc.sms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.utils.InjectorUtil

class SmsStatiscFragment : BaseFragment(){

    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgViewModelFactory
        )[MessageViewModel::class.java]
    }

    /**
     * Starts from the shared cached list, and the adapter receives this same list instance, so
     * earlier results are shown before the first response arrives.
     */
    private var dataset = GlobalUtil.CACHED_SMS_STATISC_LIST
    /**
     * Kept across requests: current is the page to fetch next, and type is set on every refresh.
     */
    val model = RequestMsgStatiscModel()

    companion object {
        fun newInstance(): SmsStatiscFragment {
            return SmsStatiscFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_statisc, container, false)
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        observe()
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        // autoRefresh fires the OnRefreshListener set in initRecyclerView, so the first load
        // follows the same page-1 path as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // With nothing to show, an error view with a retry action covers the list. When rows
        // exist, they stay visible and the message is only toasted.
        if (dataset.isNullOrEmpty()) {
            showLoadErrorView(msg?: GlobalUtil.getString(R.string.unknown_error)){
                startLoading()
            }
        }else {
            (msg?:GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    override fun onResume() {
        super.onResume()
        TCAgent.onPageStart(requireActivity().applicationContext, "短信统计页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "短信统计页")
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SmsStatiscAdapter(this@SmsStatiscFragment.context, dataset)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Sends model as the last success left it, with current already advanced past the
                // last page loaded.
                viewModel.smsStatisc(model)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(OnRefreshListener {
                hideLoadErrorView()
                // Page 1 is requested here, and the observer replaces the list because the layout
                // state is Refreshing.
                model.current = 1
                model.type = "sms"
                viewModel.smsStatisc(model)
            })
    }

    private fun observe() {
        // Registers only when the LiveData has no observer yet, so a single handler stays
        // attached.
        if (!viewModel.smsStatiscLiveData.hasObservers()) {
            viewModel.smsStatiscLiveData.observe(viewLifecycleOwner) {
                val msgStatiscModel=  it.getOrNull()
                (msgStatiscModel as MsgStatiscModel?)?.let {response->
                    if (response.code != "200") {
                        response.msg?.showToast()
                        loadFailed("系统错误:${response.msg}")
                    } else {
                        // The layout state identifies which request this response answers: None or
                        // Refreshing means replace, and Loading means append.
                        when (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
                            RefreshState.None, RefreshState.Refreshing -> {
                                // The old list is cleared before it is replaced, unless the
                                // response holds the very same list, where clearing would also
                                // empty the new data.
                                if (dataset !== response.itemList) dataset.clear()
                                dataset = response.itemList
                                GlobalUtil.CACHED_SMS_STATISC_LIST = response.itemList
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                                    (adapter as SmsStatiscAdapter).dataSet = dataset
                                    (adapter as SmsStatiscAdapter).notifyDataSetChanged()
                                }
                            }
                            RefreshState.Loading -> {
                                dataset.addAll(response.itemList)
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                                    (adapter as SmsStatiscAdapter).dataSet = dataset
                                    (adapter as SmsStatiscAdapter).notifyDataSetChanged()
                                }
                            }
                            else -> {
                                logD("", "数据加载异常")
                            }
                        }
                        // Advanced after every successful response. A refresh sets 1, this makes
                        // it 2, and the next load-more asks for page 2.
                        model.current = model.current!! + 1
                        (response.page.current!! >= response.page.pages!!).let { hasNoMoreData ->
                            if (hasNoMoreData) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMoreWithNoMoreData()
                        }
                        // An empty result after a success goes to loadFailed, which shows the
                        // error view because dataset is empty.
                        if(dataset.isNullOrEmpty()){
                            loadFailed(getString(R.string.empty_data_tips))
                        }
                    }
                    // Stops the running header or footer animation after both successful and
                    // server-error responses.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }
                if (msgStatiscModel==null){
                    loadFailed(getString(R.string.request_err)+ ResponseHandler.getFailureTips(it.exceptionOrNull()))
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }

            }
        }
    }
}
