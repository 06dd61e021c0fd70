/*
 * Shows saved messages as a list with a single group and no headers or footers, with one child row
 * for each entry of dataSet. Each row is filled from its entry's group description, phone count,
 * create time and send-way code. The row buttons do no work themselves. Each posts a SavedMsgEvent
 * on the default EventBus, carrying SavedMsgActivity's class, an action code and the entry's id.
 * Delete and send first ask for confirmation in a CommonDialog.
 */
package com.brilalor.pigeon.ui.mainPage.savedMsg

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.event.SavedMsgEvent
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.ui.common.CommonDialog

import org.greenrobot.eventbus.EventBus

/**
 * dataSet is a public var read directly on every bind, so getChildrenCount and the childPosition
 * index both follow its current contents.
 */
class SavedMsgAdapter(context: Context?, var dataSet: ArrayList<SavedMsgListModel.SavedMsgList>) : GroupedRecyclerViewAdapter(context) {
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    /**
     * Every row lives in group 0, so childPosition alone selects the entry in dataSet.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_saved_msg_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    /**
     * The views are looked up with findViewById on every bind. The !! on each one means the row
     * layout must contain all of these ids.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val list = dataSet[childPosition]
        val tvGroupBy = holder?.itemView?.findViewById<TextView>(R.id.tv_saved_msg_groupby)
        val tvphoneNum = holder?.itemView?.findViewById<TextView>(R.id.tv_saved_msg_phone_num)
        val tvSendBy = holder?.itemView?.findViewById<TextView>(R.id.tv_saved_msg_sendby)
        val tvUpdateTime = holder?.itemView?.findViewById<TextView>(R.id.tv_saved_msg_updatetime)
        val btnDelete = holder?.itemView?.findViewById<ImageView>(R.id.btn_saved_msg_delete)
        val btnUpdate = holder?.itemView?.findViewById<Button>(R.id.btn_saved_msg_update)
        val btnSend = holder?.itemView?.findViewById<Button>(R.id.btn_saved_msg_send)
        tvGroupBy!!.text = list.groupDesc
        tvphoneNum!!.text = list.phoneCnt.toString()
        tvUpdateTime!!.text = list.createTime
        // Codes 0 to 4 each pick a fixed label. Any other code sets no text on tvSendBy.
        when (list.sendWay) {
            0->tvSendBy!!.text = "短信"
            1->tvSendBy!!.text ="云呼"
            2->tvSendBy!!.text ="短信+云呼"
            3->tvSendBy!!.text ="短信通知，失败后补发云呼通知"
            4->tvSendBy!!.text ="云呼通知，失败后补发短信通知"
        }
        // One listener serves all three buttons. Inside it, this is the clicked view, and it is
        // compared with each button to choose the action.
        setOnClickListener(btnDelete, btnUpdate, btnSend) {
            when (this) {
                btnDelete -> {
                    // Code 0 is posted only when the dialog is confirmed, and the dialog is
                    // dismissed either way.
                    CommonDialog(context, R.style.dialog, true, "是否确认删除此条预存通知？", object : CommonDialog.OnCloseListener {
                        override fun onClick(dialog: Dialog?, confirm: Boolean) {
                            if (confirm) {
                                EventBus.getDefault().post(SavedMsgEvent(SavedMsgActivity::class.java, 0, list.id))
                            }
                            dialog?.dismiss()
                        }
                    }).setTitle("提醒").setNegativeButton("取消").setPositiveButton("确认").show()
                }
                // Update posts code 1 at once, with no dialog.
                btnUpdate ->
                    EventBus.getDefault().post(SavedMsgEvent(SavedMsgActivity::class.java, 1, list.id))
                btnSend -> {
                    // When tmpIsValid is false, pressing send posts code 1, the same as the update
                    // button, so the entry is edited instead of sent. When it is true, confirming
                    // the dialog posts code 2.
                    if(list.tmpIsValid){
                        CommonDialog(context, R.style.dialog, true, "是否确认发送此条预存通知？", object : CommonDialog.OnCloseListener {
                            override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                if (confirm) {
                                    EventBus.getDefault().post(SavedMsgEvent(SavedMsgActivity::class.java, 2, list.id))
                                }
                                dialog?.dismiss()
                            }
                        }).setTitle("提醒").setNegativeButton("取消").setPositiveButton("确认").show()
                    }else{
                        //模板无效时默认转为编辑
                        EventBus.getDefault().post(SavedMsgEvent(SavedMsgActivity::class.java, 1, list.id))
                    }
                }
            }
        }
    }
}
