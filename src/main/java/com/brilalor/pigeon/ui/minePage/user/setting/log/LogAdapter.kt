/*
 * Presents the log list through a GroupedRecyclerViewAdapter with a single group and no headers or
 * footers, so each LogModel becomes one child row in layout_log_item. Binding copies the message,
 * formatted time, URL, method, header, token, body and response of that entry into its text views.
 */
package com.brilalor.pigeon.ui.minePage.user.setting.log

import android.content.Context
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.LogModel

class LogAdapter(
        var context: Context?,
        val dataSet: ArrayList<LogModel>
) : GroupedRecyclerViewAdapter(context) {

    override fun getGroupCount(): Int {
        // With one group, childPosition indexes dataSet directly; for example, child 2 binds
        // dataSet[2].
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Reads the size on every call; an empty list yields a group with no rows.
        return dataSet.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        // Returns 0 because no group has a header; the footer layout below does the same.
        return 0
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_log_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(
            holder: BaseViewHolder?,
            groupPosition: Int,
            childPosition: Int
    ) {
        // Every lookup is chained with ?., so a null holder or a missing view skips that field
        // without failing.
        holder?.itemView?.findViewById<TextView>(R.id.log_name_label)?.text =
                dataSet[childPosition].msg

        holder?.itemView?.findViewById<TextView>(R.id.request_date)?.text =
                GlobalUtil.formatTypeD.format(dataSet[childPosition].time)

        holder?.itemView?.findViewById<TextView>(R.id.request_url)?.text =
                dataSet[childPosition].url
                holder?.itemView?.findViewById<TextView>(R.id.method_label)?.text =
                dataSet[childPosition].method

        holder?.itemView?.findViewById<TextView>(R.id.header_label)?.text =
                dataSet[childPosition].header

        holder?.itemView?.findViewById<TextView>(R.id.request_token)?.text =
                dataSet[childPosition].authToken

        holder?.itemView?.findViewById<TextView>(R.id.body_label)?.text =
                dataSet[childPosition].body

        holder?.itemView?.findViewById<TextView>(R.id.response_data)?.text =
                dataSet[childPosition].response
    }


}
