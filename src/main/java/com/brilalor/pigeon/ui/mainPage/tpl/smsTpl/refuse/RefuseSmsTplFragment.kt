/*
 * Shows a pull-to-refresh list of refused SMS templates, lets the user open the create screen, and
 * deletes a template after a confirmation dialog. Lifecycle setup wires the RecyclerView, the
 * create button and two LiveData observers. Refresh and load-more both call
 * viewModel.requestTpl(0, 2). The result observer reverses the returned list, stores it in
 * dataset, marks the entry matching the configured template and hands the list to the adapter. A
 * DeleteTplEvent aimed at this fragment opens the dialog, and a successful delete triggers
 * autoRefresh so the list reloads.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.refuse

import android.app.AlertDialog
import android.content.DialogInterface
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

/**
 * 模板未通过，需要自己重新创建模板
 * 未通过的模板可以删除
 */
class RefuseSmsTplFragment : BaseFragment() {

    /**
     * Created on first use in initRecyclerView; scoping it to this fragment means the adapter and
     * both observers share one instance.
     */
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory).get(MsgTplViewModel::class.java)
    }

    companion object {
        fun newInstance(): RefuseSmsTplFragment {
            return RefuseSmsTplFragment()
        }
    }

    /**
     * Read once when the fragment is constructed, so later changes to GlobalUtil.MSG_CONFIG are
     * not seen; null leaves every template unselected in refreshData.
     */
    private val selectedTplAndSignature: TPL? = GlobalUtil.MSG_CONFIG?.smsAndCallTpl

    /**
     * 数据集
     */
    private var dataset: ArrayList<TPL> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ml_msg_tpl_tb, container, false)
        // The inflated layout is passed to BaseFragment's onCreateView(View), whose result becomes
        // this fragment's view.
        return super.onCreateView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must be set before observe runs, because refreshData casts the
        // RecyclerView's adapter to RefuseSmsTplAdapter.
        initRecyclerView()
        initListener()
        observe()
    }

    /**
     * Page start here and page end in onPause use the same page name so the two events pair up.
     */
    override fun onResume() {
        super.onResume()
        //自动上报
        TCAgent.onPageStart(requireActivity().applicationContext, "模板未通过页")
    }

    override fun onPause() {
        super.onPause()
        //自动上报
        TCAgent.onPageEnd(requireActivity().applicationContext, "模板未通过页")
    }

    private fun initListener() {
        // Null is passed as the second argument when opening the create screen from the bottom
        // view.
        requireView().findViewById<ConstraintLayout>(R.id.self_sign_bottom_view).setOnClickListener { v: View? ->
            CreateSmsTplActivity.start(requireActivity(), null)
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // The adapter gets a copy of dataset, so it only sees new data when refreshData assigns
        // dataSet.
        val tpls = ArrayList<TPL>()
        tpls.addAll(dataset)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            RefuseSmsTplAdapter(tpls, activity as MLMsgTplActivity, viewModel)

        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        mRecyclerView.setHasFixedSize(true)
        // 上拉加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Load-more sends the same (0, 2) request as refresh, and the observer replaces
            // dataset instead of appending to it.
            viewModel.requestTpl(0, 2)
        }
        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            hideLoadErrorView()
            dataset.clear()
            viewModel.requestTpl(0, 2)
        }
    }

    override fun loadDataOnce() {
        super.loadDataOnce()
        // autoRefresh fires the refresh listener, so the first request goes through the same path
        // as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // The error view's retry action calls startLoading.
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
            startLoading()
        }
    }

    private fun observe() {
        // Registration is skipped if an observer is already attached, so a recreated view does not
        // add a second one while an old one is still active.
        if(!viewModel.requestMsgTplLiveData.hasObservers()){
            viewModel.requestMsgTplLiveData.observe(viewLifecycleOwner, Observer { result ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                // The header or footer is closed before any branch, so success and failure both
                // stop the spinner; getOrNull is null when the Result holds an exception.
                val model = result.getOrNull()
                if (model == null) {
                    loadFailed(getString(R.string.request_err) + ResponseHandler.getFailureTips(result.exceptionOrNull()))
                } else if ((model as TplAndSignatureModel).code != "200") {
                    // A non-"200" code is shown both as a toast and in the error view.
                    model.msg?.showToast()

                    loadFailed(getString(R.string.sys_err) + model.msg)
                } else {
                    // The list is reversed in place, e.g. [A, B, C] becomes [C, B, A], and dataset
                    // then refers to that same list object.
                    model.data.itemList.reverse()
                    dataset = model.data.itemList;
                    refreshData()
                    // An empty successful response is reported through loadFailed with the
                    // empty-data message.
                    if (dataset.isEmpty()) {
                        loadFailed(getString(R.string.empty_data_tips))
                    }
                }
            })
        }
        if(!viewModel.deleteMsgTplLiveData.hasObservers()){
            viewModel.deleteMsgTplLiveData.observe(viewLifecycleOwner, Observer {result ->
                val model = result.getOrNull()
                if (model == null) {
                    // A failed delete only shows a toast; the list and error view stay as they
                    // are.
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                } else if (model.code != "200") {
                    model.msg?.showToast()
                } else {
                    //删除成功
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    // Success reloads the list through autoRefresh just above, then shows the
                    // server message.
                    model.msg?.showToast()
                }
            })
        }
    }

    private fun refreshData(){
        // Entries whose id equals the configured template's id are flagged selected; others keep
        // their existing flag.
        selectedTplAndSignature?.let {model ->
            dataset.forEach {
                if(it.id == model.id){
                    it.isSelected = true
                }
            }
        }
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as RefuseSmsTplAdapter).dataSet = dataset
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as RefuseSmsTplAdapter).notifyDataSetChanged()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Comparing the event's activityClass with this fragment's class makes other receivers of
        // the same event ignore it.
        if (messageEvent is DeleteTplEvent && this.javaClass == messageEvent.activityClass) {
            //删除
            val builder = AlertDialog.Builder(activity)
            builder.setMessage("确定删除模板吗？")
            builder.setTitle("提示")
            builder.setPositiveButton("确定") { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                val model = messageEvent.tpl as TPL
                // Only templates with isPre equal to 0 are deleted; for any other value,
                // confirming just closes the dialog.
                if(model.isPre == 0){
                    val id = model.id
                    viewModel.deleteSmsTpl(id)
                }
            }
            builder.setNegativeButton("取消") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.show()
        }
    }
}
