/*
 * Lists coupons in a bottom sheet through a grouped RecyclerView adapter with one group, no
 * headers or footers, and one child row per coupon in dataSet. onBindChildViewHolder fills each
 * row's labels from its coupon, then uses the coupon's state to either grey the row out or make it
 * clickable. A click on a usable row passes the coupon to selectMethod and then dismisses dialog,
 * so the caller learns of the choice before the sheet closes.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.model.RequestCouponListModel

class CouponSelectAdapter(
        context: Context?,
        var dialog: BottomSheetDialogFragment,
        var dataSet: ArrayList<RequestCouponListModel.COUPON>,
        var selectMethod: (RequestCouponListModel.COUPON) -> Unit
): GroupedRecyclerViewAdapter(context) {

    /**
     * With a single group, childPosition alone indexes dataSet.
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

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_coupon_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val coupon = dataSet[childPosition]

        // 优惠券相关元素
        val coupon_amount_label = holder?.itemView?.findViewById<TextView>(R.id.coupon_amount_label)
        val tv_vip_coupon_type = holder?.itemView?.findViewById<TextView>(R.id.tv_vip_coupon_type)
        val coupon_detail_label = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_label)
        val coupon_limit_label = holder?.itemView?.findViewById<TextView>(R.id.coupon_limit_label)
        val date_label = holder?.itemView?.findViewById<TextView>(R.id.date_label)
        val use_btn = holder?.itemView?.findViewById<TextView>(R.id.use_btn)
        val coupon_detail_notes = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_notes)

        // 优惠券不可用的提示部分
        val coupon_unavailable_bg = holder?.itemView?.findViewById<ConstraintLayout>(R.id.coupon_unavailable_bg)
        val iv_coupon_unavailable = holder?.itemView?.findViewById<ImageView>(R.id.iv_coupon_unavailable)

        // The discount is passed as text together with the label, and the result becomes the
        // label's text.
        coupon_amount_label?.run {
            coupon_amount_label.text = GlobalUtil.paintCouponAmount(coupon.discount.toString(), coupon_amount_label)
        }
        // Type 0 is labelled a recharge reduction coupon, and every other type a recharge gift
        // coupon.
        tv_vip_coupon_type?.text = if (coupon.type == 0) "充值减免券" else "充值赠送券"
        // For requireAmt 100 this reads "满100元使用".
        coupon_limit_label?.text = "满${coupon.requireAmt}元使用"
        coupon_detail_label?.text = coupon.name
        coupon_detail_notes?.text = coupon.description

        // 优惠券背景透明度
        coupon_unavailable_bg?.background?.alpha = 100

        when (coupon.state) {
            // 未领取
            0 -> {
                // An unclaimed coupon shows how long it lasts after claiming; for example, period
                // 7 gives "领取后7天内有效". Claimed coupons show their start and end dates instead.
                date_label?.text = "领取后${coupon.period}天内有效"
                use_btn?.text = "立即领取"
            }
            else -> {
                date_label?.text = "${coupon.startTimeStr}至${coupon.endTimeStr}"
                use_btn?.text = "立即使用"
            }
        }

        // state：0-未领取；1-未使用；2-已使用；3-过期
        when(coupon.state) {
            // Used or expired coupons show the overlay, hide the unavailable icon and are disabled
            // through setViewStatus, and no click listener is set for them.
            2, 3 -> {
                coupon_unavailable_bg?.visibility = View.VISIBLE
                iv_coupon_unavailable?.visibility = View.GONE
                GlobalUtil.setViewStatus(holder!!.itemView, false)
            }
            else -> {
                GlobalUtil.setViewStatus(holder!!.itemView, true)
                // Rows are recycled, so an overlay left visible by an earlier bind of state 2 or 3
                // is hidden again here.
                coupon_unavailable_bg?.visibility = View.GONE

                // 点击选择优惠券
                setOnClickListener(holder.itemView) {
                    selectMethod.invoke(coupon)
                    dialog.dismiss()
                }
            }
        }

    }
}
