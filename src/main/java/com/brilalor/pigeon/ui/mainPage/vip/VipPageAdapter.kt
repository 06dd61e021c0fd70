/*
 * Shows coupons as the children of a single group in a grouped RecyclerView adapter, with no
 * headers or footers. Each child row shows a coupon's discount, a type label chosen from its type,
 * a minimum-spend text built from requireAmt, and its description.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.content.Context
import android.widget.TextView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestCouponListModel

import java.util.ArrayList

class VipPageAdapter(context: Context?, var dataSet: ArrayList<RequestCouponListModel.COUPON>) :
    GroupedRecyclerViewAdapter(context) {

    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_vip_prime_item
    }

    /**
     * Headers and footers are off for every group. That is why their layout methods return 0 and
     * their bind methods are empty.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * All coupons live in one group, so childPosition indexes dataSet directly and the child count
     * is the list size.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {

        val item = dataSet[childPosition]

        // Views are looked up from the item view on every bind. The safe calls turn each
        // assignment into a no-op when the holder is null.
        val titleLabel = holder?.itemView?.findViewById<TextView>(R.id.vip_coupon_amount_label)
        val typeLabel = holder?.itemView?.findViewById<TextView>(R.id.tv_vip_coupon_type)
        val detailLabel = holder?.itemView?.findViewById<TextView>(R.id.vip_coupon_limit_label)
        val detailLabel2 = holder?.itemView?.findViewById<TextView>(R.id.vip_coupon_amount_label)
        val noteLabel = holder?.itemView?.findViewById<TextView>(R.id.vip_coupon_detail_notes)

        titleLabel?.text = item.discount.toString()
        // A type of 0 picks the first label text, and any other value picks the second.
        typeLabel?.text = if (item.type == 0) "充值减免券" else "充值赠送券"
        // requireAmt is concatenated between two fixed pieces of text. For example, requireAmt 100
        // puts "100" between them.
        detailLabel?.text = "满" + item.requireAmt + "元使用"
        noteLabel?.text = item.description

    }


}
