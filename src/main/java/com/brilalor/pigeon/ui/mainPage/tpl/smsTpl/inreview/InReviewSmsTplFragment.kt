/*
 * Lists message templates fetched through MsgTplViewModel in a pull-to-refresh RecyclerView and
 * lets the user delete them. onActivityCreated wires the list, the create button and two LiveData
 * observers; loadDataOnce then calls autoRefresh, whose refresh listener calls requestTpl, and the
 * list observer hands the result to refreshData. Deleting follows a DeleteTplEvent, then a
 * confirmation dialog, then deleteSmsTpl; the delete observer then triggers another autoRefresh so
 * the list reloads. dataset is shared between the fragment and the adapter once refreshData has
 * run.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.inreview

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.DeleteTplEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.TplAndSignatureModel.TPL
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create.CreateSmsTplActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.fragment_ml_msg_tpl_tb.*

class InReviewSmsTplFragment : BaseFragment() {

    // Scoped to this fragment, so both LiveData streams observed below live as long as the
    // fragment does.
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory)
            .get(MsgTplViewModel::class.java)
    }
    // After the first successful load this refers to the same list object the adapter holds, not a
    // copy.
    private var dataset: ArrayList<TPL> = arrayListOf()
    // Read once when the fragment is constructed, so later changes to the global config are not
    // reflected until a new instance is made.
    private var selectedTplAndSignature: TPL? = GlobalUtil.MSG_CONFIG?.smsAndCallTpl

    companion object {
        fun newInstance(): InReviewSmsTplFragment = InReviewSmsTplFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_ml_msg_tpl_tb, container, false)
        view = super.onCreateView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        initListener()
        observe()

    }

    override fun onResume() {
        super.onResume()
        TCAgent.onPageStart(requireActivity().applicationContext, "模板待审核页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "模板待审核页")
    }

    private fun initListener() {
        self_sign_bottom_view.setOnClickListener {
            CreateSmsTplActivity.start(requireActivity(), null)
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter =
            InReviewSmsTplAdapter(
                ArrayList(dataset),
                activity as MLMsgTplActivity,
                viewModel
            )
        recyclerView.setHasFixedSize(true)
        refreshLayout.setOnLoadMoreListener {
            // Load-more issues the same request as refresh, and the observer replaces the whole
            // dataset rather than appending.
            viewModel.requestTpl(0,0)
        }
        refreshLayout.setOnRefreshListener {
            hideLoadErrorView()
            // Once refreshData has run, this clears the adapter's list too, so notifying right
            // away removes the old rows while the request is in flight.
            dataset.clear()
            recyclerView.adapter?.notifyDataSetChanged()
            viewModel.requestTpl(0,0)
        }
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        // autoRefresh fires the refresh listener above, which is what actually issues the first
        // request.
        refreshLayout.autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // The retry action shown with the error view calls startLoading.
        this.showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
            startLoading()
        }
    }

    private fun observe() {
        // Skips registering when the LiveData already has an observer, so a view recreated on the
        // same ViewModel does not register a second one.
        if (!viewModel.requestMsgTplLiveData.hasObservers())
        viewModel.requestMsgTplLiveData.observe(viewLifecycleOwner, Observer {
            // Stops the header or footer animation whichever way the request ended.
            refreshLayout?.closeHeaderOrFooter()
            var responseObj = it.getOrNull()
            if (null == responseObj) {
                val failureTips = ResponseHandler.getFailureTips(it.exceptionOrNull())
                loadFailed(getString(R.string.request_err) + failureTips)
                return@Observer
            }
            responseObj = responseObj as TplAndSignatureModel
            when (responseObj.code) {
                "200" -> {
                    // Reverses the server list in place before it becomes dataset, so the last
                    // received item is shown first.
                    responseObj.data.itemList.reverse()
                    dataset = responseObj.data.itemList
                    refreshData()
                    // A successful but empty response still goes through loadFailed so the
                    // empty-state message appears.
                    if (dataset.isEmpty()) {
                        loadFailed(getString(R.string.empty_data_tips))
                    }
                }
                else -> {
                    it.getOrNull()?.msg?.showToast()
                    loadFailed(getString(R.string.sys_err) + responseObj.msg)
                }
            }

        })
        if (!viewModel.deleteMsgTplLiveData.hasObservers())
        viewModel.deleteMsgTplLiveData.observe(viewLifecycleOwner, Observer {
            val responseObj = it.getOrNull()
            when {
                responseObj == null -> {
                    val failureTips = ResponseHandler.getFailureTips(it.exceptionOrNull())
                    failureTips.showToast()
                }
                // On success the list is reloaded from the server instead of removing the row
                // locally.
                responseObj.code == "200" -> {
                    refreshLayout.autoRefresh()
                    responseObj.msg?.showToast()
                }
                else -> {
                    responseObj.msg?.showToast()
                }
            }
        })
    }


    // Marks the currently configured template as selected, then pushes the list to the adapter.
    private fun refreshData() {
        selectedTplAndSignature?.let { tpl ->
            dataset.forEach {
                // Only matching ids are set to true; no flag is cleared here, because each load
                // brings fresh items.
                if (it.id == tpl.id) {
                    it.isSelected = true
                }
            }
        }
        (recyclerView.adapter as InReviewSmsTplAdapter).dataSet = dataset
        (recyclerView.adapter as InReviewSmsTplAdapter).notifyDataSetChanged()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when {
            // The event carries a class; only the fragment whose class matches responds, so other
            // fragments receiving the same event ignore it.
            messageEvent is DeleteTplEvent && javaClass == messageEvent.activityClass ->{
                android.app.AlertDialog.Builder(activity).apply {
                    setMessage("确定删除模板吗？")
                    setTitle("提示")
                    setPositiveButton("确定"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // The event payload is cast to TPL; any other payload type throws here
                        // when confirming.
                        val tpl = messageEvent.tpl as TPL
                        viewModel.deleteSmsTpl(tpl.id)
                    }
                    setNegativeButton(
                        "取消"
                    ) { dialog, _ -> dialog.dismiss() }
                    show()
                }
            }
        }
    }

}
