/*
 * Shows a paged list of call statistics in a RecyclerView driven by the refresh layout's
 * pull-to-refresh and load-more gestures. Both gestures send the shared request model to the view
 * model, and one LiveData observer handles every reply. The observer reads the refresh layout's
 * state to decide whether to replace or append rows, then advances the page counter and caches
 * replaced lists in GlobalUtil. Failures and empty results go through loadFailed, which shows a
 * full error view only when there is nothing to display and a toast otherwise.
 */
package com.brilalor.pigeon.ui.mainPage.statisc.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import kotlinx.android.synthetic.main.fragment_statisc.*

class CallStatiscFragment : BaseFragment() {

    companion object {
        fun newInstance(): CallStatiscFragment {
            return CallStatiscFragment()
        }
    }

    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgViewModelFactory)
            .get(MessageViewModel::class.java)
    }

    // Starts from the globally cached list so earlier results appear at once; the adapter receives
    // this same list reference.
    private var dataset: ArrayList<MsgStatiscModel.STATISC> = GlobalUtil.CACHED_CALL_STATISC_LIST

    // Shared paging state: current is the next page to request, reset to 1 on refresh and
    // incremented after each successful reply.
    val model: RequestMsgStatiscModel = RequestMsgStatiscModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_statisc, container, false)
        return super.onCreateView(view)
    }

    override fun onResume() {
        super.onResume()
        // Page-view tracking start, paired with the end call in onPause.
        TCAgent.onPageStart(requireActivity().applicationContext, "云呼统计页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "云呼统计页")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        observe()
    }

    // Triggers the refresh listener, so the first load always starts from page 1.
    override fun loadDataOnce() {
        super.loadDataOnce()
        refreshLayout.autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // An error view with retry replaces the list only when there are no rows; otherwise the
        // existing rows stay and a toast reports the message.
        if (dataset.isNullOrEmpty()) {
            showLoadErrorView((msg ?: GlobalUtil.getString(R.string.unknown_error))) { startLoading() }
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = CallStatiscAdapter(context, dataset)
        recyclerView.setHasFixedSize(true)

        // Sends the model unchanged, relying on current having been advanced by the previous
        // successful reply.
        refreshLayout.setOnLoadMoreListener {
            viewModel.callStatisc(model)
        }
        refreshLayout.setOnRefreshListener {
            hideLoadErrorView()
            model.current = 1
            model.type = "call"
            viewModel.callStatisc(model)
        }
    }


    private fun observe() {
        // Skips registration if the LiveData already has an observer, so replies are not handled
        // twice.
        if (!viewModel.callStatiscLiveData.hasObservers()) {
            viewModel.callStatiscLiveData.observe(viewLifecycleOwner, Observer { ret ->
                val result = ret.getOrNull()
                // A failed Result has no value; closing the header or footer stops the spinner
                // before returning.
                if (result == null) {
                    loadFailed(getString((R.string.request_err))
                            + ResponseHandler.getFailureTips(ret.exceptionOrNull()))
                    refreshLayout.closeHeaderOrFooter()
                    return@Observer
                }
                val response = result as MsgStatiscModel
                if (response.code != "200") {
                    result.msg?.showToast()
                    loadFailed("系统错误:${response.msg}")
                } else {
                    // Refreshing and None replace the list; Loading appends the new page to it;
                    // any other state is reported as a load error.
                    when (refreshLayout.state) {
                        RefreshState.None,
                        RefreshState.Refreshing -> {
                            // Because the list is the same object as the old cache and the
                            // adapter's list, clearing it empties all of them before the new list
                            // takes their place.
                            dataset.clear()
                            dataset = response.itemList
                            GlobalUtil.CACHED_CALL_STATISC_LIST = response.itemList
                            (recyclerView.adapter as CallStatiscAdapter).dataSet = (dataset)
                            (recyclerView.adapter as CallStatiscAdapter).notifyDataSetChanged()
                        }
                        RefreshState.Loading -> {
                            dataset.addAll(response.itemList)
                            (recyclerView.adapter as CallStatiscAdapter).dataSet = (dataset)
                            (recyclerView.adapter as CallStatiscAdapter).notifyDataSetChanged()
                        }
                        else -> {
                            loadFailed("数据加载异常~")
                            logD("", "数据加载异常")
                        }
                    }
                    // For example, after a refresh current goes from 1 to 2, so the next load-more
                    // asks for page 2.
                    model.current = model.current!! + 1
                    // For example, a reply with current 3 and pages 3 marks the end, and the
                    // footer stops offering more.
                    if (response.page.current!! >= response.page.pages!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    // An empty page after a refresh ends up here and shows the empty-data tips
                    // through loadFailed.
                    if (dataset.isNullOrEmpty()) {
                        loadFailed(getString(R.string.empty_data_tips))
                    }
                }
                refreshLayout.closeHeaderOrFooter()
            })
        }
    }

}
