/*
 * Shows the signed-in user's pre-saved notices in a paged pull-to-refresh list and turns list-item
 * actions into deletes, sends or edits. Pulling down or resuming resets paging to page 1 and asks
 * MessageViewModel for the list, while pulling up asks for the next page. Four LiveData observers
 * receive the results: the list observer replaces or appends rows, delete and send reload the list
 * and post a ReloadUsrInfoEvent, and the detail observer fills the shared GlobalUtil.MSG_CONFIG
 * and opens SendMsgActivity. Items ask for actions by posting a SavedMsgEvent, which
 * onMessageEvent routes by its type.
 */
package com.brilalor.pigeon.ui.mainPage.savedMsg

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadUsrInfoEvent
import com.brilalor.pigeon.event.SavedMsgEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CallNumModel
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.vm.MessageViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.mainPage.MainPageFragment
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_saved_msg.*
import org.greenrobot.eventbus.EventBus

/**
 * @desc 记事本发送
 */
class SavedMsgActivity : BaseActivity() {
    /**
     * Rows currently listed. On refresh this reference is swapped for the server's list, so the
     * adapter is handed the new reference each time.
     */
    private var dataSet = ArrayList<SavedMsgListModel.SavedMsgList>()
    /**
     * Paging request reused for every list call; page is reset to 1 on refresh and moved forward
     * by the list observer after each successful response.
     */
    private var param = RequestSavedMsgListModel()
    /**
     * Created on first use through the shared factory, so the ViewModel and its LiveData live with
     * this activity.
     */
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.msgViewModelFactory
        ).get(MessageViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no logged-in user, the login screen opens instead and this activity closes without
        // setting its layout.
        if (GlobalUtil.LOGGED_IN_USER == null) {
            UserLoginActivity.start(this)
            finish()
        } else {
            setContentView(R.layout.activity_saved_msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // The page name passed to onPageStart must match the one in onPause so TCAgent can pair
        // the start and end of the visit.
        TCAgent.onPageStart(this, "预存发送页")
        // Reloads the list on every return to this screen, for example after SendMsgActivity has
        // created or changed a notice, by triggering the refresh listener.
        saved_msg_refreshLayout.autoRefresh()
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "预存发送页")
    }

    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.saved_msg_page)
        initRecyclerView()
        initListener()
        observe()
    }

    /**
     * Back goes to MainActivity and closes this screen, rather than just popping back to whatever
     * screen opened it.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }


    private fun initListener() {
        setOnClickListener(
            titleBarNavigateBefore,
            insert_saved_msg_btn
        ) {
            // Inside the shared click helper the receiver is the clicked view, so it is matched
            // against the two registered views.
            when (this) {
                titleBarNavigateBefore -> {
                    this@SavedMsgActivity.onBackPressed()
                }
                insert_saved_msg_btn -> {
                    // 跳转到发送消息页面
                    SendMsgActivity.start(this@SavedMsgActivity, null, null, "savedMsgCreate")
                }
            }
        }
    }

    private fun initRecyclerView() {

        // Page size of 10; page itself is left to the refresh listener, which sets it to 1.
        param.rows = 10  // 初始化请求列表
        val layoutManager = LinearLayoutManager(this)
        saved_msg_recyclerView.layoutManager = layoutManager
        saved_msg_recyclerView.itemAnimator = DefaultItemAnimator()
        saved_msg_recyclerView.adapter = SavedMsgAdapter(this, dataSet)
        saved_msg_recyclerView.setHasFixedSize(true)
        // 上拉加载
        saved_msg_refreshLayout.setOnLoadMoreListener {
            // Loading more sends the same param, whose page the list observer has already set to
            // the next page.
            viewModel.getSavedMsgList(param)
        }
        // 下拉刷新
        saved_msg_refreshLayout.setOnRefreshListener {
            // Hides the error view from an earlier failure, and restarts from page 1 so the
            // observer replaces the rows instead of appending them.
            saved_msg_error_view.visibility = View.GONE
            saved_msg_refreshLayout.visibility = View.VISIBLE
            param.page = 1
            viewModel.getSavedMsgList(param)
        }
    }

    override fun loadFailed(msg: String?) {
        super.loadFailed(msg)
        // 如果列表无数据， 展示加载失败的view， 反则提示弹框
        if (dataSet.isEmpty()) {
            // With nothing listed, the list area is swapped for an error view carrying fixed
            // guidance text, so any msg is not shown in this case.
            saved_msg_refreshLayout.visibility = View.GONE
            saved_msg_error_view.visibility  = View.VISIBLE
            iv_load_error.setImageResource(R.drawable.ic_saved_msg_load_error_img)
            loadErrorText?.text = "您可以提前编辑需要发送的通知，\n到达快递点时可一键发送之前预存的通知。\n建议您根据快递地址分好组进行预存~"
        } else {
            (msg ?: GlobalUtil.getString(R.string.unknown_error)).showToast()
        }
    }

    private fun observe() {
        // Each observer is registered only if its LiveData has none yet, so the same result is not
        // handled twice.
        if (!viewModel.savedMsgListData.hasObservers()) {
            viewModel.savedMsgListData.observe(this, { result ->
                val resultModel = result.getOrNull()
                when {
                    resultModel == null -> {
                        // A null value means the request failed; the header or footer is closed
                        // first so the spinner stops before the failure is shown.
                        saved_msg_refreshLayout.closeHeaderOrFooter()
                        loadFailed(
                            "${getString(R.string.request_err)}${
                                ResponseHandler.getFailureTips(
                                    result.exceptionOrNull()
                                )
                            }"
                        )
                    }

                    else -> {
                        // The cast sets the type for the fields used below; a different model type
                        // would throw ClassCastException here.
                        resultModel as SavedMsgListModel
                        when (resultModel.code) {
                            "200" -> {
                                // A "200" with no rows clears the list so loadFailed shows the
                                // error view, then returns early so paging is left unchanged.
                                if (resultModel.data.isNullOrEmpty()) {
                                    dataSet.clear()
                                    loadFailed(this@SavedMsgActivity.getString(R.string.empty_data_tips))
                                    saved_msg_refreshLayout.closeHeaderOrFooter()
                                    return@observe
                                }
                                // The layout's state tells whether this response came from a
                                // refresh or from loading more; any other state is treated as a
                                // failure but paging is still advanced below.
                                when (saved_msg_refreshLayout.state) {
                                    RefreshState.None, RefreshState.Refreshing -> {
                                        // 首次请求和刷新数据 ，清空后重新加载鸥
                                        dataSet.clear()
                                        // The refresh replaces the list with the server's list
                                        // object, not a copy, and hands it to the adapter.
                                        dataSet = resultModel.data
                                        (saved_msg_recyclerView.adapter as SavedMsgAdapter).dataSet = (
                                            dataSet
                                        )
                                        (saved_msg_recyclerView.adapter as SavedMsgAdapter).notifyDataSetChanged()
                                    }
                                    RefreshState.Loading -> {
                                        // 在原来基础上向下追加
                                        for (i in resultModel.data) {
                                            // Appending skips rows already present by equals, so a
                                            // page repeating rows after a delete does not show
                                            // them twice.
                                            if (!dataSet.contains(i))
                                                dataSet.add(i)
                                        }
                                        (saved_msg_recyclerView.adapter as SavedMsgAdapter).dataSet = (
                                            dataSet
                                        )
                                        (saved_msg_recyclerView.adapter as SavedMsgAdapter).notifyDataSetChanged()

                                    }
                                    else -> {
                                        loadFailed("数据加载异常~")
                                    }
                                }
                                // The next request asks for the page after the one just returned:
                                // if current is 2, param.page becomes 3.
                                param.page = resultModel.page.current!! + 1
                                // Once the current page reaches the total page count, for example
                                // current 3 of 3, loading more is switched off until the next
                                // refresh.
                                if (resultModel.page.current!! >= resultModel.page.pages!!) {
                                    saved_msg_refreshLayout.finishLoadMoreWithNoMoreData()
                                }
                                saved_msg_refreshLayout.closeHeaderOrFooter()
                            }
                            else -> {
                                // A non-200 code is shown twice: once as the raw message toast and
                                // once through loadFailed with a system-error prefix.
                                resultModel.msg?.showToast()
                                loadFailed(getString(R.string.sys_err) + resultModel.msg)
                                saved_msg_refreshLayout.closeHeaderOrFooter()
                            }
                        }
                    }
                }

            })
        }

        // Deletion results: only code "200" is acted on; other codes are ignored without a
        // message.
        if (!viewModel.deleteSavedMsgData.hasObservers()) {
            viewModel.deleteSavedMsgData.observe(this, { result ->
                val resultModel = result.getOrNull()
                if (resultModel == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                } else {
                    when (resultModel.code) {
                        "200" -> {
                            "删除成功".showToast()
                            // Reloading the list and posting ReloadUsrInfoEvent for
                            // MainPageFragment let both reflect the deleted notice.
                            saved_msg_refreshLayout.autoRefresh()   // 重新刷新列表
                            EventBus.getDefault().post(
                                ReloadUsrInfoEvent(
                                    MainPageFragment::class.java
                                )
                            )
                        }
                    }
                }
            })
        }


        // Send results use the same handling as delete: only "200" reloads the list and notifies
        // MainPageFragment, and other codes are ignored.
        if (!viewModel.sendSavedMsgData.hasObservers()) {
            viewModel.sendSavedMsgData.observe(this, { result ->
                val resultModel = result.getOrNull()
                if (resultModel == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                } else {
                    when (resultModel.code) {
                        "200" -> {
                            "发送成功".showToast()
                            saved_msg_refreshLayout.autoRefresh()   // 重新刷新列表
                            EventBus.getDefault().post(
                                ReloadUsrInfoEvent(
                                    MainPageFragment::class.java
                                )
                            )
                        }
                    }
                }
            })
        }


        // Detail results fill the shared message config so SendMsgActivity opens in update mode
        // with the saved notice's data.
        if (!viewModel.savedMsgDetailData.hasObservers()) {
            viewModel.savedMsgDetailData.observe(this, { result ->
                val resultModel = result.getOrNull()
                if (resultModel == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                } else {
                    resultModel as SavedMsgModel
                    when (resultModel.code) {
                        "200" -> {
                            // 预存发送与手动添加模式区分
                            val messageTemp = GlobalUtil.MSG_CONFIG
                            // MSG_CONFIG is shared through GlobalUtil and is edited in place; the
                            // number list is emptied first so numbers from an earlier message do
                            // not remain.
                            messageTemp?.callNumList = arrayListOf()
                            messageTemp!!.sendBy = 0   // 手动线下输入
                            // 预存的ID
                            messageTemp.savedMsgId = resultModel.data!!.id
                            // A sendWay outside 0 to 4 leaves msgType as it was in the shared
                            // config.
                            when (resultModel.data!!.sendNotifyReqVo!!.sendWay!!.toInt()) {
                                0 -> messageTemp.msgType = 1   // 普通短信
                                1 -> messageTemp.msgType = 3   //语音
                                2 -> messageTemp.msgType = 4  // 语音 + 短信
                                3 -> messageTemp.msgType = 5 // QQ
                                4 -> messageTemp.msgType = 6 // 微信
                            }
                            // 取件码
                            var pickCode = GlobalUtil.getPickCode(true).toInt()
                            // 号码简析
                            for (item in resultModel.data!!.sendNotifyReqVo!!.sendInfoList!!) {
                                // Entries with an empty phone number are skipped and use no pick
                                // code.
                                if (item.receievePhone != "") {
                                    val num = CallNumModel.NUM()
                                    num.phoneNum = item.receievePhone
                                    val keywords = item.keyWords!!
                                    if (!keywords.itemNum.isNullOrEmpty()) num.pickCode = keywords.itemNum
                                    else num.pickCode = pickCode.toString()
                                    // codeNum always takes the running counter and the counter
                                    // advances once per number: starting at 5, three numbers get
                                    // 5, 6 and 7, while pickCode is shown as the item number when
                                    // one was saved.
                                    num.codeNum = pickCode.toString()
                                    pickCode++
                                    if (!keywords.pickPwd.isNullOrEmpty()) num.pickPwd = keywords.pickPwd
                                    messageTemp.callNumList!!.add(num)
                                    // 判断手机号码是否重复
                                    val repeatNum = messageTemp.callNumList!!.filter { it.phoneNum == num.phoneNum }
                                    // Duplicate numbers are numbered in list order: for A, B, A
                                    // the two A entries get repeatNum 1 and 2, and B keeps -1.
                                    if (repeatNum.size > 1) {
                                        var index = 1
                                        for (i in messageTemp.callNumList!!) {
                                            if (i.phoneNum == num.phoneNum) {
                                                i.repeatNum = index
                                                index += 1
                                            }
                                        }
                                    } else {
                                        // A number seen once gets -1, which the empty placeholder
                                        // below also uses.
                                        for (i in messageTemp.callNumList!!) {
                                            if (i.phoneNum == num.phoneNum) {
                                                i.repeatNum = -1
                                            }
                                        }
                                    }
                                }
                            }
                            // 无电话号码-有取件码
                            val emptyNum = CallNumModel.NUM()
                            // The placeholder for a pick code without a phone number takes the
                            // next free code: after 5, 6 and 7 it is 8, and PICK_CODE_NUM is set
                            // to the same value.
                            emptyNum.codeNum = pickCode.toString()
                            emptyNum.repeatNum = -1
                            GlobalUtil.setEmptyPickCode(emptyNum)
                            GlobalUtil.PICK_CODE_NUM = pickCode.toString()
                            // 通知组名称
                            messageTemp.groupDesc = resultModel.data!!.groupDesc
                            // 将无电话号码的放到最后
                            messageTemp.callNumList!!.add(emptyNum)
                            // 短信内容
                            messageTemp.smsAndCallTpl!!.id = resultModel.data!!.sendNotifyReqVo!!.msgTpId!!
                            // A template id of -1 means the template chosen when saving was
                            // deleted; a dialog asks the user to choose a new one and the normal
                            // path below is skipped.
                            if (resultModel.data!!.sendNotifyReqVo!!.msgTpId!!.toInt() == -1) {
                                // 预存时选中的模板已被删除
                                CommonDialog(this, R.style.dialog, true, "预存发送选中的模板已被删除，需要重新选择模板~", object : CommonDialog.OnCloseListener {
                                    override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                        // Only on confirm is the template content cleared and the
                                        // signature filled before SendMsgActivity opens;
                                        // cancelling just closes the dialog and leaves MSG_CONFIG
                                        // partly filled.
                                        if (confirm) {
                                            // 清空模板内容
                                            messageTemp.smsAndCallTpl!!.content = ""
                                            messageTemp.signature!!.id = resultModel.data!!.sendNotifyReqVo!!.signTpId!!
                                            messageTemp.signature!!.content = resultModel.data!!.sendNotifyReqVo!!.signTpCont.toString()
                                            // 跳转到发送消息页面
                                            SendMsgActivity.start(this@SavedMsgActivity, null, messageTemp, "savedMsgUpdate")
                                        }
                                        if (dialog != null) dialog.dismiss()
                                    }
                                }).setTitle("提醒").setNegativeButton("取消").setPositiveButton("修改模板").show()
                                return@observe
                            }
                            // Normal path: copies the saved template and signature into the config
                            // before opening SendMsgActivity in update mode.
                            messageTemp.smsAndCallTpl!!.content = resultModel.data!!.sendNotifyReqVo!!.msgTpCont.toString()
                            messageTemp.signature!!.id = resultModel.data!!.sendNotifyReqVo!!.signTpId!!
                            messageTemp.signature!!.content = resultModel.data!!.sendNotifyReqVo!!.signTpCont.toString()
                            // 跳转到发送消息页面
                            SendMsgActivity.start(this, null, messageTemp, "savedMsgUpdate")
                        }
                    }
                }
            })
        }
    }


    /**
     * Only SavedMsgEvents aimed at this activity's class are handled, so events for other screens
     * holding similar lists are ignored.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // 预存发送删除
        if (messageEvent is SavedMsgEvent && this::class.java == messageEvent.activityClass) {
            // Type 0 deletes, type 1 loads the detail for editing and type 2 sends; each result
            // comes back through the matching observer registered in observe.
            if (messageEvent.type == 0) {
                viewModel.deleteSavedMsg(messageEvent.savedMsgId.toString())
            }
        }
        // 预存发送编辑
        if (messageEvent is SavedMsgEvent && this::class.java == messageEvent.activityClass) {
            if (messageEvent.type == 1) {
                viewModel.getSavedMsgDetail(messageEvent.savedMsgId.toString())
            }
        }
        // 预存发送
        if (messageEvent is SavedMsgEvent && this::class.java == messageEvent.activityClass) {
            if (messageEvent.type == 2) {
                viewModel.sendSavedMsg(messageEvent.savedMsgId.toString())
            }
        }
    }

    /**
     * Any screen can open this page through start; its intent flags are described on the method.
     */
    companion object {
        /**
         * With SINGLE_TOP and CLEAR_TOP, an instance already in the task is reused (the screens
         * above it close) rather than stacked again.
         */
        fun start(context: Context) {
            return context.startActivity(
                Intent(
                    context,
                    SavedMsgActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

}
