/*
 * Shows call records as the children of one group, with no header or footer, in a grouped
 * RecyclerView list, one row per entry of dataSet. Each bind fills the row's phone, send time,
 * send state and content labels from the record, and colours the state label by the record's stat
 * code. Tapping the call view or the phone number sends a user who is not logged in to the login
 * screen. A logged-in user gets an analytics event and a confirmation dialog whose positive button
 * dials the record's receivePhone. dataSet is read directly on every count and bind, so any change
 * to it must be followed by the adapter's notify calls.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity

import java.util.ArrayList

/**
 * context is kept as a property because the click handler uses it for the login screen, the
 * analytics event, the dialog and the call.
 */
class CallRecordAdapter(var context : Context?, var dataSet : ArrayList<SmsRecordModel.RECORD>) : GroupedRecyclerViewAdapter(context){

    /**
     * 获取二级列表的数量
     * @param groupPosition 所属的一级列表索引
     * @return
     */
    override fun getChildrenCount(groupPosition: Int) : Int{
        // Every record is a child of the single group, so groupPosition is ignored, and an empty
        // dataSet gives an empty list.
        return dataSet.size
    }

    override fun getGroupCount() : Int{
        // With one group, groupPosition is always 0 in the other callbacks.
        return 1
    }

    /**
     * 获取Header布局资源id，返回0则隐藏该组的header。
     * @param viewType 由getHeaderViewType返回
     * @return
     */
    override fun getHeaderLayout(viewType: Int): Int = 0

    /**
     * 是否显示Header布局。
     * @param groupPosition Group索引
     * @return
     */
    override fun hasHeader(groupPosition: Int): Boolean = false

    /**
     * bind Header数据
     * @param holder
     * @param groupPosition
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        // Views are looked up by id on every bind, and if holder is null every label stays null
        // and the safe calls below skip all updates.
        val phoneNumLabel = holder?.itemView?.findViewById<TextView>(R.id.phone_num_label)
        val sendTimeLabel = holder?.itemView?.findViewById<TextView>(R.id.send_time_label)
        val statusLabel = holder?.itemView?.findViewById<TextView>(R.id.status_label)
        val tplContentLabel = holder?.itemView?.findViewById<TextView>(R.id.tpl_content_label)
        val callImg = holder?.itemView?.findViewById<TextView>(R.id.call_img)

        // childPosition runs from 0 to dataSet.size - 1, as reported by getChildrenCount.
        val model = dataSet[childPosition]

        phoneNumLabel?.text = model.receivePhone
        sendTimeLabel?.text = model.sendTime
        statusLabel?.text = model.sendState
        // status label colour depends on the record's send state
        when (model.stat) {
            // Only stat 2 and 3 change the colour, to default_bg_color and error_color, while 1, 4
            // and any other value such as 0 give black; colours come from the application context,
            // not the adapter's.
            1 -> holder?.setTextColor(
                R.id.status_label,
                ContextCompat.getColor(MicroLogicApplication.context, R.color.black)
            )
            2 -> holder?.setTextColor(
                R.id.status_label,
                ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color)
            )
            3 -> holder?.setTextColor(
                R.id.status_label,

                ContextCompat.getColor(
                    MicroLogicApplication.context, R.color.error_color
                )
            )
            4 -> holder?.setTextColor(
                R.id.status_label,

                ContextCompat.getColor(
                    MicroLogicApplication.context, R.color.black
                )
            )
            else -> holder?.setTextColor(
                R.id.status_label,
                ContextCompat.getColor(MicroLogicApplication.context, R.color.black)
            )
        }
        tplContentLabel?.text = model.content

        // One handler serves both the call view and the phone number label, and it closes over
        // this row's model, so the dial targets this record.
        setOnClickListener(callImg, phoneNumLabel) {
            // Dialling requires a logged-in user; otherwise the login screen opens and no dialog
            // is shown.
            if (GlobalUtil.LOGGED_IN_USER == null) {
                UserLoginActivity.start(this.context)
            } else {
                TCAgent.onEvent(this.context, "云呼记录页-拨号button")
                val builder = AlertDialog.Builder(this.context)
                builder.setMessage("确定使用系统号码呼叫吗？")
                builder.setTitle("提示")
                builder.setPositiveButton("确定",
                    DialogInterface.OnClickListener { dialog, i ->
                        dialog.dismiss()
                        SmsUtils.directCall(this.context, model.receivePhone)
                    })
                builder.setNegativeButton("取消",
                    DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() })
                builder.show()
            }
        }
    }

    /**
     * Every child uses this layout, which must contain all five ids looked up in
     * onBindChildViewHolder.
     */
    override fun getChildLayout(viewType: Int): Int = R.layout.layout_call_record_item

    /**
     * bind Footer数据
     * @param holder
     * @param groupPosition
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    /**
     * 获取Footer布局资源id，返回0则隐藏该组的footer。
     * @param viewType 由getFooterViewType返回
     * @return
     */
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    /**
     * 是否显示Footer布局。
     * @param groupPosition Group索引
     * @return
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

}
