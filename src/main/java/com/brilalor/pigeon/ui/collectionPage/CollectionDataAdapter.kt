/*
 * Shows a list of notification records as the children of one group in a grouped RecyclerView
 * adapter, with no header and no footer. Each bind in onBindChildViewHolder reads one
 * CollectionItemData from dataSet and sets the row's views for phone, pickup code, package count,
 * billing, SMS and call state, and the pickup buttons. Every click is passed to a single
 * setOnClickListenter callback, which receives the record's ids and text. The selection mode
 * string set through setResendAll decides whether rows show a checkbox and whether a tap on the
 * row reports a selection. Changes to dataSet or to the mode reach the screen only when the caller
 * refreshes the adapter.
 */
package com.brilalor.pigeon.ui.collectionPage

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
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.utils.BitmapChangeUtils

/**
 * 通知列表适配器：只有一个分组，所有数据都作为该分组的 child 显示
 */
class CollectionDataAdapter(context: Context, dataSet: ArrayList<CollectionModule.CollectionItemData>)
    :GroupedRecyclerViewAdapter(context) {
    /**
     * Public and reassigned by the constructor, so callers can swap or edit it; its size is the
     * child count, and binding reads each item from it by childPosition.
     */
    var dataSet = ArrayList<CollectionModule.CollectionItemData>()
    /**
     * Stays null until setOnClickItemListenter is called; every click handler checks it first, so
     * taps before that do nothing.
     */
    private var onClickListenter : setOnClickListenter? = null
    /**
     * Selection mode: "1", "2" and "3" show the checkbox and make a row tap report a selection;
     * any other value, including the default "0", hides the checkbox and ignores row taps.
     */
    private var resendAllIsCheck = "0"
    init {
        this.dataSet = dataSet
    }

    fun setOnClickItemListenter(onClickListenter : setOnClickListenter){
        this.onClickListenter = onClickListenter
    }

    /**
     * Only stores the mode; rows already on screen keep their old checkbox state until the caller
     * rebinds them.
     */
    fun setResendAll(resendAllIsCheck : String){
        this.resendAllIsCheck = resendAllIsCheck
    }

    override fun getGroupCount(): Int {
        /**
         * 重点：只有一个分组，所有的数据都在child里面
         */
        return 1
    }

    /**
     * One child per record, so an empty dataSet gives an empty list with no placeholder row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * Returns 0 because hasHeader and hasFooter are false for the only group, so no header or
     * footer layout is used.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    /**
     * Every child uses the same layout whatever the viewType.
     */
    override fun getChildLayout(viewType: Int): Int {
        return R.layout.collection_child_data
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    /**
     * Rows are recycled, so each section below sets both the shown and the hidden state of its
     * views; otherwise a reused row would keep views from the record it showed before.
     */
    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        /**
         * 重点：由于所有的数据都在child之中，所以所有的赋值数据操作都要到这里来。之后用处理view的方式查找和处理view的值
         */
        val childDataItem = dataSet.get(childPosition)

        // Views are looked up on every bind and not cached in the holder.
        val tvCollectionPhone = holder.itemView.findViewById<TextView>(R.id.tv_collection_phone)  /** 代表手机号 */
        val tvCollectionCodeTab = holder.itemView.findViewById<TextView>(R.id.tv_collection_code_tab)  /** 代表提货码 */
        val tvCollectionCode = holder.itemView.findViewById<TextView>(R.id.tv_collection_code)  /** 代表提货码内容 */
        val tvNotificState = holder.itemView.findViewById<TextView>(R.id.tv_notific_state)  /** 通知状态（短信） */
        val tvModuleTitle = holder.itemView.findViewById<TextView>(R.id.tv_module_title)  /** 代表通知模版内容 */
        val tvSendTime = holder.itemView.findViewById<TextView>(R.id.tv_send_time)  /** 代表通知模版发送时间 */
        val tvTatilLook = holder.itemView.findViewById<TextView>(R.id.tv_tatil_look)  /** 代表通知模版详情 */
        val btnCollection = holder.itemView.findViewById<Button>(R.id.btn_collection)  /** 代表领取按钮 */
        val constrCollectionNo = holder.itemView.findViewById<ConstraintLayout>(R.id.constr_collection_no_layout)  /** 代表未领取布局 */
        val ivChoiceItem = holder.itemView.findViewById<ImageView>(R.id.iv_choice_item)  /** 代表选择框 */
        val ivCollectionTakePicture = holder.itemView.findViewById<ImageView>(R.id.iv_collection_take_picture)  /** 代表查看照片按钮 */
        val tvCallContent = holder.itemView.findViewById<TextView>(R.id.tv_call_content)  /** 云呼状态 */
        val tvCollectionCansleUnpick = holder.itemView.findViewById<TextView>(R.id.tv_collection_cancle_unpick)  /** 代表未领取的撤销按钮 */
        val ivCollectionCall= holder.itemView.findViewById<ImageView>(R.id.iv_collection_call)  /** 代表云呼 */
        val tvPackNum = holder.itemView.findViewById<TextView>(R.id.tv_packnum_)  /** 代表包裹数量 */
        val tvNotificPackTab = holder.itemView.findViewById<TextView>(R.id.tv_notific_pack_tab)  /** 代表包裹数量文字 */
        val tvCollectionCharging = holder.itemView.findViewById<TextView>(R.id.tvColoectionCharging)  /** 代表通知计费 */
        val tvRedend = holder.itemView.findViewById<TextView>(R.id.tvRedend)  /** 代表重发按钮 */

        /**
         * 处理计费
         */
        if (childDataItem.costNum != null){
            // Example: costNum 3 shows the billing label with text "计费3条"; a null costNum hides
            // it.
            if (tvCollectionCharging.visibility == View.GONE)
               tvCollectionCharging.visibility = View.VISIBLE
            tvCollectionCharging.text = "计费" +childDataItem.costNum+ "条"
        }else{
            if (tvCollectionCharging.visibility == View.VISIBLE)
              tvCollectionCharging.visibility = View.GONE
        }

        /** 处理选择框 */
        when(resendAllIsCheck){
            "1" ->{ ivChoiceItem.visibility = View.VISIBLE; ivChoiceItem.isSelected = false  }
            "2" ->if (childDataItem.isCheck) {ivChoiceItem.visibility = View.VISIBLE; ivChoiceItem.isSelected = true}else{ivChoiceItem.visibility = View.VISIBLE; ivChoiceItem.isSelected = false }
            "3" ->{ ivChoiceItem.visibility = View.VISIBLE; ivChoiceItem.isSelected = childDataItem.isCheck  }
            else ->{ ivChoiceItem.visibility = View.GONE; ivChoiceItem.isSelected = false }
        }

        /**
         * 处理手机号
         */
        var strTelNum = ""
        // phone must not be null, because the !! throws; a number of 11 or more characters goes
        // through getPhoneContent with mode 1, and a shorter one such as an 8-digit number is
        // shown unchanged.
        if (childDataItem.phone!!.length >= 11){
            strTelNum = BitmapChangeUtils.getPhoneContent(childDataItem.phone!!,1)
        }else{
            strTelNum = childDataItem.phone!!
        }
        tvCollectionPhone.setText(strTelNum)

        /**
         * 处理取件码
         */
        if (!TextUtils.isEmpty(childDataItem.acqCode)) {
            // The empty-string prefix turns the code into a String; an empty or null code hides
            // both the value and its label.
            tvCollectionCode.setText(""+childDataItem.acqCode)
            tvCollectionCode.setVisibility(View.VISIBLE)
            tvCollectionCodeTab.setVisibility(View.VISIBLE)
        } else {
            tvCollectionCode.setVisibility(View.GONE)
            tvCollectionCodeTab.setVisibility(View.GONE)
        }

        /**
         * 处理包裹数量
         */
        if (!TextUtils.isEmpty(childDataItem.packNo)) {
            // The package count and its label are shown or hidden together, based only on whether
            // packNo is empty.
            tvPackNum.setText(childDataItem.packNo)
            tvPackNum.setVisibility(View.VISIBLE)
            tvNotificPackTab.setVisibility(View.VISIBLE)
        } else {
            tvPackNum.setVisibility(View.GONE)
            tvNotificPackTab.setVisibility(View.GONE)
        }

        /**
         * 处理短信通知状态
         */
        var strState = "短信未知"
        // States 0 to 3 show the SMS label, and state 3 alone uses the error colour. State 4 or
        // any other value hides it. strState keeps its default text only in the hidden cases.
        when (childDataItem.smsState) {
            0 -> {
                // Visibility is changed only when it differs from the wanted value; the text
                // colour is set on every bind, so a recycled row never keeps the error colour.
                if (tvNotificState.getVisibility() != View.VISIBLE) {
                    tvNotificState.setVisibility(View.VISIBLE)
                }
                tvNotificState.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                strState = "短信未发送"
            }//未发送
            1 -> {
                if (tvNotificState.getVisibility() != View.VISIBLE) {
                    tvNotificState.setVisibility(View.VISIBLE)
                }
                tvNotificState.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                strState = "短信发送中"
            }//发送中
            2 -> {
                if (tvNotificState.getVisibility() != View.VISIBLE) {
                    tvNotificState.setVisibility(View.VISIBLE)
                }
                tvNotificState.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                strState = "短信发送成功"
            }//发送成功
            3 -> {
                if (tvNotificState.getVisibility() != View.VISIBLE) {
                    tvNotificState.setVisibility(View.VISIBLE)
                }
                tvNotificState.setTextColor(ContextCompat.getColor(mContext, R.color.send_error_color))
                strState = "短信发送失败"
            }//失败
            4 -> {
                if (tvNotificState.getVisibility() != View.GONE) {
                    tvNotificState.setVisibility(View.GONE)
                }

            }
            else -> if (tvNotificState.getVisibility() != View.GONE) {
                tvNotificState.setVisibility(View.GONE)
            }//未设置，隐藏
        }

        /**
         * 处理代表云呼状态
         */
        var strCallState = "云呼未知"
        // Same scheme as the SMS state: 0 to 3 show the call label in default_bg_color, with the
        // error colour for 3, and 4 or any other value hides it.
        when (childDataItem.callState) {
            0 -> {
                if (tvCallContent.getVisibility() != View.VISIBLE) {
                    tvCallContent.setVisibility(View.VISIBLE)
                }
                tvCallContent.setTextColor(ContextCompat.getColor(mContext, R.color.default_bg_color))
                strCallState = "云呼未发送"
            }//未发送
            1 -> {
                if (tvCallContent.getVisibility() != View.VISIBLE) {
                    tvCallContent.setVisibility(View.VISIBLE)
                }
                tvCallContent.setTextColor(ContextCompat.getColor(mContext, R.color.default_bg_color))
                strCallState = "云呼发送中"
            }//发送中
            2 -> {
                if (tvCallContent.getVisibility() != View.VISIBLE) {
                    tvCallContent.setVisibility(View.VISIBLE)
                }
                tvCallContent.setTextColor(ContextCompat.getColor(mContext, R.color.default_bg_color))
                strCallState = "云呼发送成功"
            }//发送成功
            3 -> {
                if (tvCallContent.getVisibility() != View.VISIBLE) {
                    tvCallContent.setVisibility(View.VISIBLE)
                }
                tvCallContent.setTextColor(ContextCompat.getColor(mContext, R.color.send_error_color))
                strCallState = "云呼发送失败"
            }//失败
            4 -> {
                if (tvCallContent.getVisibility() != View.GONE) {
                    tvCallContent.setVisibility(View.GONE)
                }

            }
            else -> if (tvCallContent.getVisibility() != View.GONE) {
                tvCallContent.setVisibility(View.GONE)
            }//未设置，隐藏
        }

        /** 处理具体UI显示内容 */
        tvNotificState.setText(strState)
        // Both status texts are set after their when blocks, so a hidden label still receives its
        // default text.
        tvCallContent.setText(strCallState)
        tvModuleTitle.setText(childDataItem.templateName)
        // sendTime is formatted by getStringDateContent before display.
        tvSendTime.setText(BitmapChangeUtils.getStringDateContent(childDataItem.sendTime))

        /** 处理查看按钮 */
        tvTatilLook.setOnClickListener(View.OnClickListener {
            // A null notifyItemId makes the tap do nothing, but content is still required to be
            // non-null by the !! that follows.
            if (onClickListenter != null) {
                if (childDataItem.notifyItemId != null) {
                    onClickListenter!!.getItemQueryDetail(childDataItem.notifyItemId!!,childDataItem.content!!)
                }
            }
        })

        /** 处理领取按钮和已领取布局 */
        if (TextUtils.isEmpty(childDataItem.evidence) && childDataItem.state != null && childDataItem.state == 0) {
            // Example: empty evidence with state 0 shows the pickup button. Evidence with state 1
            // shows the unpicked layout with the photo icon. Any other mix, such as state 1
            // without evidence or a null state, shows the layout without the photo icon.
            btnCollection.setVisibility(View.VISIBLE)
            constrCollectionNo.setVisibility(View.GONE)
        } else if (!TextUtils.isEmpty(childDataItem.evidence) && childDataItem.state != null && childDataItem.state == 1) {
            btnCollection.setVisibility(View.GONE)
            constrCollectionNo.setVisibility(View.VISIBLE)
            ivCollectionTakePicture.setVisibility(View.VISIBLE)
        } else {
            btnCollection.setVisibility(View.GONE)
            constrCollectionNo.setVisibility(View.VISIBLE)
            ivCollectionTakePicture.setVisibility(View.GONE)
        }

        /** 处理重发按钮 */
        tvRedend.setOnClickListener(View.OnClickListener {
            // Passes the whole item along with phone and content, and both of those must be
            // non-null.
            if (onClickListenter != null){
                onClickListenter!!.getItemResend(childDataItem.phone!!,childDataItem.content!!,childDataItem)
            }
        })

        /** 处理领取按钮 */
        btnCollection.setOnClickListener(View.OnClickListener {
            if (onClickListenter != null) {
                // Reports the childPosition captured when this row was bound, together with
                // notifyItemId, which must be non-null.
                onClickListenter!!.getItemClollection(childPosition,childDataItem.notifyItemId!!)
            }
        })

        /** 处理未领取中的撤销按钮 */
        tvCollectionCansleUnpick.setOnClickListener(View.OnClickListener {
            if (onClickListenter != null) {
                // The revoke action needs only the record id, which must be non-null when tapped.
                onClickListenter!!.getItemUnPickListenter(childDataItem.notifyItemId!!)
            }
        })

        /** 处理查看照片按钮 */
        ivCollectionTakePicture.setOnClickListener(View.OnClickListener {
            if (onClickListenter != null) {
                // The photo icon is visible only when evidence is present, which keeps the
                // evidence!! here from meeting null through the visible icon.
                onClickListenter!!.getItemFindPicture(childDataItem.notifyItemId!!, childDataItem.evidence!!)
            }
        })

        /** 处理代表云呼按钮 */
        ivCollectionCall.setOnClickListener(View.OnClickListener {
            if (onClickListenter != null) {
                // Both notifyItemId and phone must be non-null when the call icon is tapped.
                onClickListenter!!.getItemCall(childDataItem.notifyItemId!!, childDataItem.phone!!)
            }
        })

        /**
         * 处理选择
         */
        holder.itemView.setOnClickListener(View.OnClickListener {
            // The adapter does not change isCheck itself; getItemSelect must update the item and
            // refresh the row before the checkbox changes.
            if (("1" == resendAllIsCheck || "2" == resendAllIsCheck || "3" == resendAllIsCheck) && onClickListenter != null) {
                onClickListenter!!.getItemSelect(childPosition)
            }
        })
    }

    /**
     * Callback contract for every row action; the adapter only forwards taps and keeps no state of
     * its own about them.
     */
    interface setOnClickListenter{
        fun getItemClollection(position : Int, notifyId : Long)
        fun getItemUnPickListenter(notifyId: Long)
        fun getItemFindPicture(notifyId: Long,evidence: String)
        fun getItemCall(notifyId: Long,phone: String)
        fun getItemQueryDetail(notifyId: Long,content: String)
        fun getItemResend(telNum : String,notifyContent : String,itemData : CollectionModule.CollectionItemData)
        fun getItemSelect(position : Int)
    }
}
