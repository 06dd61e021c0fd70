/*
 * Binds SMS send records into a RecyclerView with a single group and no headers or footers, one
 * child row per record. Each row gets its text, a status colour chosen by the record's stat, and
 * buttons shown or hidden according to its pick state and evidence. Taps on a row go through one
 * shared listener. Most taps are turned into EventBus events tagged with either the search
 * fragment or the record fragment class, chosen by isSearch. Dialing is handled in place through a
 * confirmation dialog, or redirects to login when no user is set.
 */
package com.brilalor.pigeon.ui.mainPage.record.sms

import android.content.Context
import android.graphics.Color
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
import com.brilalor.pigeon.event.ReSendEvent
import com.brilalor.pigeon.event.SmsSendEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.SmsUtils
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.ui.mainPage.record.search.sms.SmsSearchFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity

import org.greenrobot.eventbus.EventBus

import java.util.ArrayList

/**
 * 短信发送记录列表适配器
 */
class SmsRecordFragmentAdapter : GroupedRecyclerViewAdapter {
    /**
     * The list passed to the constructor is kept as the same object, not copied; the child count
     * and every bind read it directly.
     */
    var dataSet: ArrayList<SmsRecordModel.RECORD>
    /**
     * This is unwrapped with !! when a row is tapped, so it must be non-null by then. It decides
     * which fragment class each posted event is addressed to.
     */
    var isSearch: Boolean?
    var type: Int? // 随点击事件一起发送的类型

    /**
     * @param context 上下文
     * @param dataSet 短信记录列表
     * @param isSearch 是否搜索状态
     * @param type 随点击事件一起发送的类型
     */
    constructor(context: Context, dataSet: ArrayList<SmsRecordModel.RECORD>, isSearch: Boolean? = false, type: Int? = -1) : super(context) {
        this.dataSet = dataSet
        this.isSearch = isSearch
        this.type = type
    }

    /**
     * All records live in one group, so a child position is the index into dataSet.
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
        return R.layout.layout_sms_record_tb_section_title
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_sms_record_tb_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    /**
     * Every view state is set explicitly in both directions because rows are recycled and would
     * otherwise keep another record's visibility or colour.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val record = dataSet[childPosition]
        val phone =  holder?.itemView?.findViewById<TextView>(R.id.sms_record_phone_num)
        phone?.text = record.receivePhone
        val content = holder?.itemView?.findViewById<TextView>(R.id.sms_record_content)
        content?.text = GlobalUtil.colorStrForText(record.content)
        holder?.setText(R.id.sms_record_send_time, record.sendTime)
        holder?.setTextColor(R.id.sms_send_status, Color.parseColor("#80000000"))
        holder?.setText(R.id.sms_send_status, record.sendState)
        holder?.setVisible(R.id.re_send_btn, View.VISIBLE)
        // Each branch overrides the colour set just above. For example, stat 3 gives error_color,
        // while 0 or 7 falls to else and looks the same as 1.
        when (record.stat) {
            1 -> {
                holder?.setTextColor(R.id.sms_send_status, ContextCompat.getColor(MicroLogicApplication.context, R.color.colorTextPrimary))
            }
            2 -> {
                holder?.setTextColor(R.id.sms_send_status, ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color))
            }
            3 -> {
                holder?.setTextColor(R.id.sms_send_status, ContextCompat.getColor(MicroLogicApplication.context, R.color.error_color))
            }
            4 -> {
                holder?.setTextColor(R.id.sms_send_status, ContextCompat.getColor(MicroLogicApplication.context, R.color.black))
            }
            else -> {
                holder?.setTextColor(R.id.sms_send_status, ContextCompat.getColor(MicroLogicApplication.context, R.color.colorTextPrimary))
            }
        }

        val reSendBtn = holder?.itemView?.findViewById<TextView>(R.id.re_send_btn)
        val reCallBtn = holder?.itemView?.findViewById<TextView>(R.id.re_call_btn)
        val btnToCollection = holder?.itemView?.findViewById<Button>(R.id.btn_sms_collection)
        val btnLayout = holder?.itemView?.findViewById<ConstraintLayout>(R.id.constr_sms_layout)
        val cancelCollection = holder?.itemView?.findViewById<TextView>(R.id.tv_sms_cancle_unpick)
        val takePicture = holder?.itemView?.findViewById<ImageView>(R.id.iv_sms_take_picture)

        // With pickState 0 and empty evidence, only the collection button shows. Otherwise the
        // action layout shows, and the camera icon appears only for pickState 1 with evidence. For
        // example, pickState 0 with evidence, or pickState 2, shows the layout without the icon.
        when {
            // 未提货且没有凭证时只显示提货按钮
            record.pickState == 0 && TextUtils.isEmpty(record.evidence) -> {
                btnToCollection?.visibility = View.VISIBLE
                btnLayout?.visibility = View.GONE
            }
            else -> {
                btnToCollection?.visibility = View.GONE
                btnLayout?.visibility = View.VISIBLE

                when {
                    record.pickState == 1 && !TextUtils.isEmpty(record.evidence) -> {
                        takePicture?.visibility = View.VISIBLE
                    } else -> {
                        takePicture?.visibility = View.GONE
                    }
                }
            }
        }

        // One lambda serves all six views and compares its receiver against each one to pick the
        // action. It captures this bind's record, so every rebind must install a fresh listener.
        setOnClickListener(*arrayOf(reSendBtn, reCallBtn, phone, btnToCollection, cancelCollection, takePicture)) {
            if (this == reSendBtn) { // 点击重发
                TCAgent.onEvent(this.context, "短信记录页-重发button")
                // Search results address the event to SmsSearchFragment without passing type. The
                // normal list addresses it to SmsRecordFragment and passes type.
                if (isSearch!!) {
                    EventBus.getDefault().post(ReSendEvent(SmsSearchFragment::class.java, record))
                } else {
                    EventBus.getDefault().post(ReSendEvent(SmsRecordFragment::class.java, record, type))
                }
            } else if (this == reCallBtn || this == phone) { // 点击重拨 or 号码
                // Without a logged-in user, dialing is not offered and the login screen is opened
                // instead.
                if (GlobalUtil.LOGGED_IN_USER == null) {
                    // 跳转登录页面
                    UserLoginActivity.start(this.context)
                } else {
                    TCAgent.onEvent(this.context, "短信记录页-拨号button")
                    // The call is placed only from the positive button; cancelling just closes the
                    // dialog.
                    val builder = android.app.AlertDialog.Builder(this.context)
                    builder.setMessage("确定使用系统号码呼叫吗？")
                    builder.setTitle("提示")
                    builder.setPositiveButton("确定") { dialog, _ ->
                        dialog.dismiss()
                        SmsUtils.directCall(this.context, record.receivePhone)
                    }
                    builder.setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.show()
                }
            } else if (this == btnToCollection) { // 1001：提货
                if (isSearch!!) {
                    // SmsSendEvent carries an action code, here and in the two branches below, so
                    // that a single subscriber can tell collect, cancel and photo requests apart
                    // for the same record.
                    EventBus.getDefault().post(SmsSendEvent(SmsSearchFragment::class.java, record, type, 1001))
                } else {
                    EventBus.getDefault().post(SmsSendEvent(SmsRecordFragment::class.java, record, type, 1001))
                }
            } else if (this == cancelCollection) { // 1002：取消提货
                if (isSearch!!) {
                    EventBus.getDefault().post(SmsSendEvent(SmsSearchFragment::class.java, record, type, 1002))
                } else {
                    EventBus.getDefault().post(SmsSendEvent(SmsRecordFragment::class.java, record, type, 1002))
                }
            } else if (this == takePicture) { // 1003：拍照
                if (isSearch!!) {
                    EventBus.getDefault().post(SmsSendEvent(SmsSearchFragment::class.java, record, type, 1003))
                } else {
                    EventBus.getDefault().post(SmsSendEvent(SmsRecordFragment::class.java, record, type, 1003))
                }
            }
        }
    }
}
