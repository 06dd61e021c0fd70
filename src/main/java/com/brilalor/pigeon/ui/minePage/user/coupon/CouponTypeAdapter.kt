/*
 * Shows a flat list of coupons as one group in a grouped RecyclerView, with no headers or footers
 * and one child row per coupon. Each row takes its text from the coupon's fields, and coupon.state
 * picks the date line and the button label. The adapter-wide couponType decides whether every row
 * is stamped and greyed out or shown as usable. Tapping a row either posts an EventBus event or
 * opens PayActivity and finishes the host activity.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.RefreshCouponTypeViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.ui.minePage.account.invest.PayActivity
import org.greenrobot.eventbus.EventBus

/**
 * couponType is the tab category for the whole list, not a field of any coupon: 2 and 3 mark every
 * row unavailable, and any other value marks rows usable. dataSet is read by position at each
 * bind, so changes to it show only when rows are bound again.
 */
class CouponTypeAdapter(context: Context?, var dataSet: ArrayList<RequestCouponListModel.COUPON>, var couponType: Int) : GroupedRecyclerViewAdapter(context) {
    /**
     * Because there is only one group, groupPosition is ignored and childPosition indexes dataSet
     * directly.
     */
    override fun getGroupCount(): Int = 1

    override fun getChildrenCount(groupPosition: Int): Int = dataSet.size

    override fun hasHeader(groupPosition: Int): Boolean = false

    override fun hasFooter(groupPosition: Int): Boolean = false

    /**
     * Returns no layout because hasHeader and hasFooter both return false.
     */
    override fun getHeaderLayout(viewType: Int): Int = 0

    override fun getFooterLayout(viewType: Int): Int = 0

    override fun getChildLayout(viewType: Int): Int = R.layout.layout_coupon_item

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val coupon = dataSet[childPosition]
        val couponUnavailable = holder?.itemView?.findViewById<ImageView>(R.id.iv_coupon_unavailable)
        val couponAmount = holder?.itemView?.findViewById<TextView>(R.id.coupon_amount_label)
        // This local couponType shadows the property, so the when below must write this.couponType
        // to reach the adapter's category.
        val couponType = holder?.itemView?.findViewById<TextView>(R.id.tv_vip_coupon_type)
        val couponDetail = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_label)
        val couponLimit = holder?.itemView?.findViewById<TextView>(R.id.coupon_limit_label)
        val couponDate = holder?.itemView?.findViewById<TextView>(R.id.date_label)
        val couponBtn = holder?.itemView?.findViewById<TextView>(R.id.use_btn)
        val couponNotes = holder?.itemView?.findViewById<TextView>(R.id.coupon_detail_notes)
        val couponUnavailableBg = holder?.itemView?.findViewById<ConstraintLayout>(R.id.coupon_unavailable_bg)

        // couponAmount!! throws if the row layout has no coupon_amount_label, even though the
        // assignment itself is null-safe.
        couponAmount?.text = GlobalUtil.paintCouponAmount(coupon.discount.toString(), couponAmount!!)
        couponType?.text = if (coupon.type == 0) "充值减免券" else "充值赠送券"
        couponLimit?.text = "满${coupon.requireAmt}元使用"
        couponDetail?.text = coupon.name
        couponNotes?.text = coupon.description

        // Sets the overlay background to alpha 100 out of 255 on every row, whether or not the
        // overlay is later shown.
        couponUnavailableBg?.background?.alpha = 100

        // A coupon with state 0 shows its validity as a number of days counted from claiming it.
        // Any other state shows the start and end times joined into a range.
        if (coupon.state == 0) {
            couponDate?.text = "领取后" + coupon.period + "天内有效"
            couponBtn?.text = "立即领取"
        } else {
            couponDate?.text = coupon.startTimeStr + "至" + coupon.endTimeStr
            couponBtn?.text = "立即使用"
        }

        // Rows are recycled, so the else branch must hide the overlay and re-enable the view. For
        // example, category 2 shows the used stamp and disables the row, while category 1 hides
        // the overlay and enables it.
        when (this.couponType) {
            2 -> {
                couponUnavailableBg?.visibility = View.VISIBLE
                couponUnavailable?.visibility = View.VISIBLE
                couponUnavailable?.setImageResource(R.drawable.ic_coupon_used)
                GlobalUtil.setViewStatus(holder!!.itemView, false)
            }
            3 -> {
                couponUnavailableBg?.visibility = View.VISIBLE
                couponUnavailable?.visibility = View.VISIBLE
                couponUnavailable?.setImageResource(R.drawable.ic_coupon_overdue)
                GlobalUtil.setViewStatus(holder!!.itemView, false)
            }
            else -> {
                couponUnavailableBg?.visibility = View.GONE
                GlobalUtil.setViewStatus(holder!!.itemView, true)
            }
        }

        // The click listener is set again at each bind so that it captures this row's coupon.
        setOnClickListener(holder!!.itemView) {
            // The event carries the fragment class, the coupon number and the adapter's tab
            // category, not the local TextView.
            if (coupon.state == 0) EventBus.getDefault().post(RefreshCouponTypeViewEvent(CouponTypeFragment::class.java, coupon.couponNo, this@CouponTypeAdapter.couponType))
            else {
                // The cast requires the adapter's context to be a CouponActivity; any other
                // context throws ClassCastException after PayActivity has been started.
                PayActivity.start(this.context, coupon.requireAmt, "云鸽充值", dataSet[childPosition], coupon.name, 1)
                (this.context as CouponActivity).finish()
            }
        }
    }
}
