/*
 * Shows SMS statistics as a one-group table with a fixed header layout and one row per STATISC
 * entry in dataSet. The fragment replaces dataSet and calls notifyDataSetChanged itself, and
 * getChildrenCount reads dataSet on each call, so the rows follow whatever list is current.
 */
package com.brilalor.pigeon.ui.mainPage.statisc.sms

import android.content.Context
import android.graphics.Color

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.MsgStatiscModel

/**
 * dataSet is a var so the owner can swap lists. The constructor stores the reference it is given,
 * so appends the fragment makes to that same list appear after notifyDataSetChanged.
 */
class SmsStatiscAdapter(context: Context?, var dataSet: ArrayList<MsgStatiscModel.STATISC>) :
    GroupedRecyclerViewAdapter(context) {

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_statisc_tb_item
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        // Indexing by childPosition alone is valid because getGroupCount returns 1, so every child
        // belongs to group 0.
        val item = dataSet[childPosition]
        holder?.setText(R.id.date_label, item.date)
        holder?.setText(R.id.suc_label, item.success.toString())
        holder?.setText(R.id.fail_label, item.failure.toString())
        holder?.setText(R.id.un_label, item.other.toString())
        holder?.setText(R.id.total_label, item.total.toString())
        holder?.itemView?.setBackgroundColor(Color.parseColor("#80ffffff"))
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun getFooterLayout(viewType: Int): Int {
       return 0
    }

    override fun getGroupCount(): Int {
        return  1
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_statisc_tb_header
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }
}
