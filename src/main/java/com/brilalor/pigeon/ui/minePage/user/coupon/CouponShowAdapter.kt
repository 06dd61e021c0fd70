/*
 * Shows a list of coupons in one group, where each child row is bound straight from dataSet by its
 * child position. A header row appears only when couponType is 1. Binding fills in the amount,
 * type, threshold, name and description. It then picks the date text and the button label from
 * couponType, isVip, validType and state. A tap does one of three things: posts a
 * RefreshCouponShowViewEvent with the couponNo, posts a CouponShowCheckVipViewEvent, or opens
 * PayActivity with the coupon.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.content.Context
import android.view.View
import android.widget.TextView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.event.CouponShowCheckVipViewEvent
import com.brilalor.pigeon.event.RefreshCouponShowViewEvent
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.ui.minePage.account.invest.PayActivity

import org.greenrobot.eventbus.EventBus

/**
 * couponType selects the tab behaviour (0 or 1), and checkVip controls whether couponType 1
 * actions go ahead or ask for a VIP check instead.
 */
class CouponShowAdapter(
    context: Context, var dataSet: ArrayList<RequestCouponListModel.COUPON>, val couponType: Int, val checkVip: Boolean) :
    GroupedRecyclerViewAdapter(context) {

    override fun getChildrenCount(groupPosition: Int): Int {
        // The size is read on every call, so changes to dataSet show up once the adapter is
        // notified.
        return dataSet.size
    }

    override fun hasHeader(groupPosition: Int) : Boolean{
        // Only couponType 1 has a header, so the header layout is never inflated for couponType 0.
        if (couponType==1){
            return true
        }
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        holder?.setText(R.id.tv_vip_display, "——  ◆    以下优惠券限 PLUS 会员领取    ◆  ——")
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {

        val item = dataSet[childPosition]
        val couponAmount  = holder?.itemView?.findViewById<TextView>(R.id.coupon_amount_label)
        val couponTypeLabel = holder?.itemView?.findViewById<TextView>(R.id.tv_vip_coupon_type)
        val couponName = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_label)
        val couponConditions = holder?.itemView?.findViewById<TextView>(R.id.coupon_limit_label)
        val couponDate = holder?.itemView?.findViewById<TextView>(R.id.date_label)
        val useButton = holder?.itemView?.findViewById<TextView>(R.id.use_btn)
        val couponDetail = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_notes)

        // GlobalUtil.paintCouponAmount receives the discount as a string together with the target
        // view, and its result becomes the view's text.
        couponAmount?.text = GlobalUtil.paintCouponAmount(item.discount.toString(), couponAmount!!)
        // A type of 0 gets the first label, and any other value gets the second.
        couponTypeLabel?.text = if (item.type == 0) "充值减免券" else "充值赠送券"
        couponConditions?.text = "满" + item.requireAmt + "元使用"
        couponName?.text = item.name
        couponDetail?.text = item.description

        // For couponType 1 with isVip 0, the button shows the claim label whatever the state, and
        // validType 1 picks period text over a date range. In every other case, state 0 gives
        // period text with the claim label, and any other state gives the date range with the use
        // label. For example, couponType 0 with state 2 shows the date range and the use label.
        if (couponType == 1){
            if (item.isVip == 0){//通用券
                if (item.validType == 1){
                    couponDate?.text = "领取后"+item.period+"天内有效"
                    useButton?.text = "立即领取"
                }else{
                    couponDate?.text = item.startTimeStr + "至" + item.endTimeStr
                    useButton?.text = "立即领取"
                }
            }else{
                if (item.state == 0) {
                    couponDate?.text = "领取后"+item.period+"天内有效"
                    useButton?.text = "立即领取"
                } else {
                    couponDate?.text = item.startTimeStr + "至" + item.endTimeStr
                    useButton?.text = "立即使用"
                }
            }
        }else{
            if (item.state == 0) {
                couponDate?.text = "领取后"+item.period+"天内有效"
                useButton?.text = "立即领取"
            } else {//通用券在这个模块页里肯定是立即使用
                couponDate?.text = item.startTimeStr + "至" + item.endTimeStr
                useButton?.text = "立即使用"
            }
        }
        // The click branches only on state, couponType and checkVip; isVip and validType are not
        // checked here.
        setOnClickListener(holder!!.itemView) {
            if (item.state == 0) {//领取
                // For couponType 0, claiming posts the refresh event without checking VIP.
                if (couponType == 0){//通用券
                    EventBus.getDefault()
                        .post(RefreshCouponShowViewEvent(
                            CouponShowFragment::class.java,
                            item.couponNo, couponType
                        ))
                }else{//会员券的领取必须是vip
                    if (checkVip){//vip
                        EventBus.getDefault()
                            .post(RefreshCouponShowViewEvent(
                                CouponShowFragment::class.java,
                                item.couponNo, couponType
                            ))
                    }else{
                        EventBus.getDefault().post(CouponShowCheckVipViewEvent(CouponShowFragment::class.java,couponType))
                    }
                }
            } else {//使用
                if (couponType == 0) {//通用券直接去购买
                    // requireAmt is passed as the amount, so the payment equals the coupon's
                    // threshold.
                    PayActivity.start(context, item.requireAmt, "云鸽充值",  dataSet[childPosition], item.name, 1)
                }else{//会员专享券
                    if (checkVip){//vip
                        PayActivity.start(context, item.requireAmt, "云鸽充值",  dataSet[childPosition], item.name, 1)
                    }else{
                        EventBus.getDefault().post(CouponShowCheckVipViewEvent(CouponShowFragment::class.java,couponType))
                    }
                }
            }
        }


    }

    override fun getGroupCount(): Int {
        // There is exactly one group, so every child maps directly to dataSet by childPosition.
        return 1
    }

    override fun getFooterLayout(viewType: Int): Int {
        // Returning 0 is never used, because hasFooter always returns false.
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_coupon_item
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_coupon_recycleview_title
    }


}
