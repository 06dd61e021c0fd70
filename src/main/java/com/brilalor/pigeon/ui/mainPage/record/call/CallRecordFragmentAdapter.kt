/*
 * Shows a list of call records as one group of rows in a GroupedRecyclerViewAdapter, with no
 * headers or footers. Each row uses layout_call_record_item. onBindChildViewHolder fills in the
 * phone number, send time, state and content. It colours the state by stat and picks which action
 * views are visible from pickState and evidence. Tapping the dial icon or the number opens a
 * confirmation dialog, or the login screen when no user is logged in. The other action views post
 * a SmsSendEvent on EventBus with code 1001, 1002 or 1003.
 */
package com.brilalor.pigeon.ui.mainPage.record.call

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.SmsSendEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.ui.mainPage.record.search.call.CallSearchFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import org.greenrobot.eventbus.EventBus

/**
 * The adapter keeps a reference to dataSet rather than a copy. isSearch defaults to false and type
 * defaults to -1. type is passed unchanged into every event this adapter posts. isSearch is
 * unwrapped with !! in the click handlers, so it must not be null when an action view is tapped.
 */
class CallRecordFragmentAdapter(context: Context?, dataSet:ArrayList<SmsRecordModel.RECORD>,isSearch: Boolean? = false, type: Int? = -1): GroupedRecyclerViewAdapter(context) {
    var dataSet = dataSet
    var context = context
    var isSearch:Boolean? = isSearch
    var type = type

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    /**
     * Because hasHeader and hasFooter return false, the 0 layouts and empty header and footer
     * binders above are never used.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * All records sit in a single group, so groupPosition can be ignored and childPosition is the
     * index into dataSet.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    /**
     * A row appears for each element of dataSet, so an empty list shows no rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val phone_num_label = holder?.itemView?.findViewById<TextView>(R.id.phone_num_label)
        val send_time_label = holder?.itemView?.findViewById<TextView>(R.id.send_time_label)
        val status_label = holder?.itemView?.findViewById<TextView>(R.id.status_label)
        val tpl_content_label = holder?.itemView?.findViewById<TextView>(R.id.tpl_content_label)
        /**
         * 拨号按钮
         */
        val call_img  = holder?.itemView?.findViewById<TextView>(R.id.call_img)
        val record = dataSet.get(childPosition)
        phone_num_label?.setText(record.receivePhone)
        send_time_label?.setText(record.sendTime)
        status_label?.setText(record.sendState)
        // The state text colour is default_bg_color for stat 2 and error_color for stat 3. Stat 1,
        // stat 4 and any other value use black. All branches set a colour so that a recycled row
        // never keeps the colour of a previous record.
        when(record.stat){
            1 ->{
                holder?.setTextColor(R.id.status_label, ContextCompat.getColor(MicroLogicApplication.getContext(), R.color.black))
            }
            2 -> {
                holder?.setTextColor(R.id.status_label, ContextCompat.getColor(MicroLogicApplication.getContext(), R.color.default_bg_color))
            }
            3 ->{
                holder?.setTextColor(R.id.status_label, ContextCompat.getColor(MicroLogicApplication.getContext(), R.color.error_color))

            }
            4 ->{
                holder?.setTextColor(R.id.status_label, ContextCompat.getColor(MicroLogicApplication.getContext(), R.color.black))

            }
            else ->{
                holder?.setTextColor(R.id.status_label, ContextCompat.getColor(MicroLogicApplication.getContext(), R.color.black))

            }
        }
        /**
         * 标记为接听完成按钮
         */
        val btn_call_collection = holder?.itemView?.findViewById<Button>(R.id.btn_call_collection)
        /**
         * 撤销或标标记未接布局
         */
        val constr_call_layout = holder?.itemView?.findViewById<ConstraintLayout>(R.id.constr_call_layout)
        /**
         * 撤销或标标记未接
         */
        val tv_call_cancle_unpick = holder?.itemView?.findViewById<TextView>(R.id.tv_call_cancle_unpick)
        /**
         * 拍照按钮
         */
        val iv_call_take_picture = holder?.itemView?.findViewById<ImageView>(R.id.iv_call_take_picture)

        val pickState = record?.pickState

        // A row with pickState 0 and null or empty evidence shows only the mark-answered button.
        // Every other row shows the cancel/unpick layout. For example, pickState 0 with evidence
        // present goes to the else branch: the layout is shown and the camera icon is hidden.
        // Visibility is set in both branches because recycled holders keep their earlier state.
        if(pickState == 0 && TextUtils.isEmpty(record?.evidence)){
            /**
             * 标记接听完成
             */
            btn_call_collection?.setVisibility(View.VISIBLE)
            constr_call_layout?.setVisibility(View.GONE)

        }else{
            btn_call_collection?.setVisibility(View.GONE)
            constr_call_layout?.setVisibility(View.VISIBLE)
            // The camera icon appears only when pickState is 1 and evidence is non-empty.
            if(pickState == 1 && !TextUtils.isEmpty(record?.evidence)){
                iv_call_take_picture?.setVisibility(View.VISIBLE)

            }else{
                iv_call_take_picture?.setVisibility(View.GONE)

            }
        }
        tpl_content_label?.setText(record.content)
        // The listener is replaced on each bind, so it captures this row's record. Inside the
        // block, this is the view that was clicked. The when compares it against the views found
        // above.
        setOnClickListener(*arrayOf(call_img,phone_num_label,btn_call_collection,constr_call_layout,tv_call_cancle_unpick,iv_call_take_picture)){ val widget = this
                when(widget){
                    call_img,phone_num_label ->{
                        // The call is made only for a logged-in user. Without one, the login
                        // screen opens instead and no dialog is shown.
                        if (GlobalUtil.LOGGED_IN_USER == null) {
                            UserLoginActivity.start(widget.context)
                        } else {
                            // The analytics event is sent when the dialog is opened, before the
                            // user confirms or cancels.
                            TCAgent.onEvent(widget.context, "云呼记录页-拨号button")
                            val builder = AlertDialog.Builder(widget.context)
                            builder.setMessage("确定使用系统号码呼叫吗？")
                            builder.setTitle("提示")
                            builder.setPositiveButton("确定"){dialog, which ->
                                dialog.dismiss()
                                // The number is dialled only after the positive button has
                                // dismissed the dialog.
                                SmsUtils.directCall(widget.context,record.receivePhone)

                            }
                            builder.setNegativeButton("取消"){dialog, which ->
                                dialog.dismiss()

                            }
                            builder.show()
                        }
                    }
                    btn_call_collection -> {
                        /**
                         * 标记接听完成
                         */
                        if(isSearch!!){
                            EventBus.getDefault().post(SmsSendEvent(CallSearchFragment::class.java, record, type, 1001))

                        }else{
                            EventBus.getDefault().post(SmsSendEvent(CallRecordFragment::class.java, record, type, 1001))
                        }
                    }
                    tv_call_cancle_unpick ->{
                        /**
                         * 取消接听 或标记未接听
                         */
                        if(isSearch!!){
                            EventBus.getDefault().post(SmsSendEvent(CallSearchFragment::class.java, record, type, 1002))
                        }else{
                            EventBus.getDefault().post(SmsSendEvent(CallRecordFragment::class.java, record, type, 1002))

                        }
                    }
                    iv_call_take_picture ->{
                        /**
                         * 拍照
                         */
                        if(isSearch!!){
                            EventBus.getDefault().post(SmsSendEvent(CallSearchFragment::class.java, record, type, 1003))
                        }else{
                            EventBus.getDefault().post(SmsSendEvent(CallRecordFragment::class.java, record, type, 1003))

                        }
                    }
            }
        }
    }

    /**
     * Every child row uses this one layout, whatever the viewType.
     */
    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_call_record_item
    }


}
