/*
 * Shows approved SMS templates in a pull-to-refresh list and marks the one stored in the global
 * message config as selected. A refresh clears the dataset and asks the view model for templates.
 * The list observer merges the returned items, and refreshData applies the selection, hands the
 * adapter a copy and publishes the list back to GlobalUtil. Deletion starts from an event, goes
 * through a confirm dialog and the view model, and ends in a delete observer that may choose a
 * replacement selection before reloading. GlobalUtil's template list and MSG_CONFIG are shared
 * with the rest of the app.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass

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
import com.brilalor.pigeon.event.UpdateTplEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.TplAndSignatureModel.TPL
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseFragment
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create.CreateSmsTplActivity
import com.brilalor.pigeon.utils.InjectorUtil

/**
 * 审核通过模板 Fragment
 */
class PassedSmsTplFragment : BaseFragment() {
    /* ViewModel */
    private val viewModel: MsgTplViewModel by lazy {
        // Scoped to this fragment through the factory, so both observers and the refresh and
        // delete calls share one instance.
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory).get(MsgTplViewModel::class.java)
    }

    /* 数据集 */
    private var dataset = GlobalUtil.TPL_AndSignature_LIST

    /* 临时数据集 */
    private var tempDataSet = arrayListOf<TPL>()

    /* 已经选中 */
    private var selectedTplAndSignature = GlobalUtil.MSG_CONFIG?.smsAndCallTpl


    companion object {
        fun newInstance(): PassedSmsTplFragment {
            return PassedSmsTplFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ml_msg_tpl_tb, container, false)
        // The inflated layout goes through BaseFragment's onCreateView rather than being returned
        // directly.
        return super.onCreateView(view)
    }

    /**
     * Order matters: the adapter must be set before observers can fire, because refreshData and
     * the observers cast the RecyclerView's adapter to PassedSmsTplAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        initListener()
        observe()
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPause so the analytics start and end calls pair up.
        TCAgent.onPageStart(requireActivity().applicationContext, "模板已通过页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(requireActivity().applicationContext, "模板已通过页")
    }

    /**
     * 设置监听器
     */
    private fun initListener() {
        // Uses view!!, so it may only run after onCreateView has produced the layout.
        view!!.findViewById<ConstraintLayout>(R.id.self_sign_bottom_view).setOnClickListener {
            // 新建模板
            TCAgent.onEvent(activity, "模板已通过页-新建模板button")
            CreateSmsTplActivity.start(requireActivity(), null)
        }
    }

    private fun initRecyclerView() {
        // 设置为ListView
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)

        // 设置Adapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            PassedSmsTplAdapter(
                dataSet = GlobalUtil.TPL_AndSignature_LIST,
                activity = activity as MLMsgTplActivity,
                viewModel = viewModel
            )
        // 固定大小
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // 下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // 这个 View 属于父布局的
            hideLoadErrorView()
            // Empties the list before the request, so the response rebuilds it instead of being
            // appended to stale items.
            dataset.clear()
            viewModel.requestTpl(0, 1)
        }
    }

    /**
     * autoRefresh fires the listener set in initRecyclerView, so the first load goes through the
     * same clear-and-request path as a manual pull.
     */
    override fun loadDataOnce() {
        super.loadDataOnce()
        // 下拉刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * A null message falls back to the unknown_error string; the error view's retry action calls
     * startLoading.
     */
    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // 加载失败,显示加载错误View
        showLoadErrorView(msg ?: GlobalUtil.getString(R.string.unknown_error)) {
            startLoading()
        }
    }

    /**
     * observe
     */
    private fun observe() {
        // Registers only when no observer exists, so one response is not handled twice.
        if (!viewModel.requestMsgTplLiveData.hasObservers()) {
            viewModel.requestMsgTplLiveData.observe(this.viewLifecycleOwner, Observer {
                // Closes the refresh header first, so the spinner also stops when the result is a
                // failure and the lambda returns early.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                // 处理请求结果
                val result = (it.getOrNull() ?: return@Observer ResponseHandler.getFailureTips(it.exceptionOrNull())
                    .showToast()) as TplAndSignatureModel
                // Only the string code "200" changes the list; any other code shows the server
                // message and leaves the data alone.
                when (result.code) {
                    "200" -> {
                        // 如果数据大于 0 条
                        if (!result.data.itemList.isNullOrEmpty()) {
                            for (e in result.data.itemList) {
                                // Skips items the list already contains by equality, so duplicates
                                // within a response are added once.
                                if (!dataset.contains(e)) {
                                    dataset.add(e)
                                }
                            }
                        }
                        // 刷新数据
                        refreshData()
                        // 如果数据为空
                        if (dataset.isEmpty()) {
                            // An empty list after merging is shown through the load-error view
                            // with a fixed text.
                            loadFailed("什么都没有")
                        }
                        // 加载完成
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    else -> result.msg?.showToast()
                }
            })
        }

        // The same single-registration guard as for the list observer.
        if (!viewModel.deleteMsgTplLiveData.hasObservers()) {
            // 删除模板
            viewModel.deleteMsgTplLiveData.observe(viewLifecycleOwner, Observer {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                // 处理请求结果
                val result = it.getOrNull() ?: return@Observer ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                // For example, if the dataset is [A selected and deleted, B, C], B is chosen. If
                // it is [B, A selected], index 1 is selected, so the first unselected, B, is used.
                // If only A is left, nothing is stored.
                when (result.code) {
                    "200" -> {
                        // 删除成功
                        // 如果没有其他选中的 , 证明之前选中的删除了, 需要设置一个为选中
                        var msgConfigModel = GlobalUtil.MSG_CONFIG ?: MsgConfigModel()
                        // A null selection here means the deleted template was the selected one,
                        // because the confirm handler cleared it before deleting. A replacement, when
                        // one remains, is stored before the reload.
                        if (msgConfigModel.smsAndCallTpl == null) {
                            // 设置 [1] 为选中,并刷新数据
                            val next = dataset.getOrNull(1)?.takeIf { !it.isSelected }
                                ?: dataset.firstOrNull { !it.isSelected }
                            if (next != null) {
                                next.isSelected = true
                                // 记录数据
                                msgConfigModel.smsAndCallTpl = next
                                GlobalUtil.MSG_CONFIG = msgConfigModel
                            }
                        }
                        // 重新加载
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                        // The reload is triggered before the server message is shown; both happen
                        // only on code "200".
                        result.msg?.showToast()
                    }
                    else -> result.msg?.showToast()
                }
            })
        }

    }

    /**
     * refreshData
     */
    private fun refreshData() {
        // Re-reads the global selection, because the delete flow may have cleared or replaced it
        // since the field was set.
        selectedTplAndSignature = GlobalUtil.MSG_CONFIG?.smsAndCallTpl
        // With no selection, the flags are left as they arrived. With selected id 7 and items 5,
        // 7, 9, only item 7 ends up selected.
        selectedTplAndSignature?.let { smsAndCallTemplateModel ->
            // 设置选中
            for (tpl in dataset) {
                // 选中判断
                tpl.isSelected = tpl.id == selectedTplAndSignature?.id
            }
        }
        // A fresh copy gives the adapter a list that is separate from dataset, so the clear on the
        // next refresh does not empty the adapter's list under it.
        tempDataSet = arrayListOf()
        tempDataSet.addAll(dataset)
        // 设置数据集
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.run {
            (this as PassedSmsTplAdapter).dataSet = (tempDataSet)
        }
        // 通知刷新
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.run {
            (this as PassedSmsTplAdapter).notifyDataSetChanged()
        }
        // 设置全局模板
        GlobalUtil.TPL_AndSignature_LIST = dataset
    }

    // 接收消息
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only handles delete events whose target class is this fragment, so other screens that
        // get the same event are ignored.
        if (messageEvent is DeleteTplEvent && this.javaClass == messageEvent.activityClass) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage("确定删除模板吗？")
            builder.setTitle("提示")
            //添加AlertDialog.Builder对象的setPositiveButton()方法
            builder.setPositiveButton("确定") { dialog, _ ->
                //按钮事件
                dialog.dismiss()
                val tpl = messageEvent.tpl as TPL
                // 如果选中 , 需要将已经选中的设置为初始选中
                if (tpl.isSelected) {
                    var msgConfigModel = GlobalUtil.MSG_CONFIG ?: MsgConfigModel()
                    msgConfigModel.smsAndCallTpl = null
                    GlobalUtil.MSG_CONFIG = msgConfigModel
                }
                // 删除
                viewModel.deleteSmsTpl(tpl.id)
            }
            //添加AlertDialog.Builder对象的setNegativeButton()方法
            builder.setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }

        // An update event for this fragment reloads the list through the same refresh path.
        if (messageEvent is UpdateTplEvent && this.javaClass == messageEvent.activityClass) {
            // 下拉刷新
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }
}
