/*
 * Adapts a list of statistics rows to a grouped RecyclerView as one group. The group has a header
 * that always uses a fixed layout and gets no data binding, followed by one row per dataSet entry
 * with no footer. Each row shows the date and the success, failure, other and total counts as
 * text.
 */
package com.brilalor.pigeon.ui.mainPage.statisc.call

import android.content.Context
import android.graphics.Color
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.MsgStatiscModel

class CallStatiscAdapter(context: Context?, var dataSet: ArrayList<MsgStatiscModel.STATISC>) : GroupedRecyclerViewAdapter(context) {
    /**
     * There is only group 0, so the child count is the whole list size and every childPosition
     * indexes dataSet directly.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return dataSet.size
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        // childPosition runs from 0 to dataSet.size - 1. For a list of 3 entries, rows 0, 1 and 2
        // bind entries 0, 1 and 2.
        val statiscModel = dataSet[childPosition];
        holder?.setText(R.id.date_label, statiscModel.date)
        holder?.setText(R.id.suc_label, statiscModel.success.toString())
        holder?.setText(R.id.fail_label, statiscModel.failure.toString())
        holder?.setText(R.id.un_label, statiscModel.other.toString())
        holder?.setText(R.id.total_label, statiscModel.total.toString())
        // In #AARRGGBB form, alpha 0x80 makes white roughly half transparent behind each row.
        holder?.itemView?.setBackgroundColor(Color.parseColor("#80ffffff"));
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_statisc_tb_item
    }

    /**
     * This returns 0, which is never inflated because hasFooter always returns false.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getGroupCount(): Int {
        return 1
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

    /**
     * The header layout is static, so nothing is bound to it.
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }
}
