/*
 * Binds each cached draft as one row in a single group with no header or footer, so the row count
 * is just the draft list size. A row shows a label for msgType, the formatted date and a short
 * summary of the phone numbers. Tapping a row opens SendMsgActivity with that draft if its
 * template is still in GlobalUtil.TPL_AndSignature_LIST. It then drops the draft from the list and
 * rewrites the drafts cache.
 */
package com.brilalor.pigeon.ui.mainPage.drafts

import android.content.Context
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.ConfigUtil
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity

/**
 * The activity reassigns dataSet on each refresh and then calls notifyDataSetChanged.
 */
class DraftsAdapter (
        var context: Context?,
        var dataSet: ArrayList<MsgConfigModel>
) : GroupedRecyclerViewAdapter(context) {
    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    /**
     * These header and footer layouts go unused while hasHeader and hasFooter return false for the
     * one group.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.layout_send_msg_tb_section_footer
    }

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_send_msg_tb_section_footer
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val model = dataSet[childPosition]
        val msgTypeLabel = holder?.itemView?.findViewById<TextView>(R.id.msg_type_label)
        val timeLabel = holder?.itemView?.findViewById<TextView>(R.id.time_label)
        val phoneNumLabel = holder?.itemView?.findViewById<TextView>(R.id.phone_num_label)

        // A msgType code without an entry here, such as 2, leaves the label blank.
        val msgTypeMap = mapOf(
            1 to "短信",
                3 to "云呼",
                4 to "短信+云呼",
                5 to "短信通知,失败后补发云呼通知",
                6 to "云呼通知,失败后补发短信通知")
        msgTypeLabel?.text = msgTypeMap[model.msgType]
        timeLabel?.text = GlobalUtil.formatTypeD.format(model.date)

        // Show the first two numbers plus the total; a trailing empty entry is not counted
        var phoneNumText = ""
        model.callNumList?.forEachIndexed { index, callNum ->
            if(index < 2 && callNum.phoneNum != "") phoneNumText += "${callNum.phoneNum},"
        }
        // Whether the last entry is empty decides if the count below subtracts one.
        val lastPhoneNum = model.callNumList?.get(model.callNumList?.size!!-1)?.phoneNum
        // Example: entries a, b, "" give "a,b,共2个号码". Five entries ending in "" give "a,b等4个号码",
        // with the trailing comma cut before 等.
        val phoneNumListStr = if(lastPhoneNum == "") {
            if(model.callNumList?.size!! < 4) "${phoneNumText}共${model.callNumList?.size!!-1}个号码"
            else "${phoneNumText.substring(0,phoneNumText.length-1)}等${model.callNumList?.size!!-1}个号码"
        } else {
            if(model.callNumList?.size!! < 4) "${phoneNumText}共${model.callNumList?.size!!}个号码"
            else "${phoneNumText.substring(0,phoneNumText.length-1)}等${model.callNumList?.size}个号码"
        }

        phoneNumLabel?.text = phoneNumListStr
        setOnClickListener(holder?.itemView) {
            TCAgent.onEvent(this.context,"草稿箱页-短信list")
            // Opens the sender only if the draft's template still exists; smsAndCallTpl must be
            // non-null. Only an opened draft is removed and the cache rewritten; this list is the
            // one the activity passed in.
            if(GlobalUtil.TPL_AndSignature_LIST.filter { it.id == model.smsAndCallTpl!!.id }.isNotEmpty()) {
                // The draft is removed right after the sender is started, before it is known
                // whether the message gets sent.
                SendMsgActivity.start(this.context,0,model,"draft")
                dataSet.remove(model)
                ConfigUtil.cacheMsgToDrafts(dataSet)
                notifyDataSetChanged()
            } else "模板不存在,请检查短信模板".showToast()
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_drafts_item
    }
}
