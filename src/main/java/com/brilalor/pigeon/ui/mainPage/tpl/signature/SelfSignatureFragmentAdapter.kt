/*
 * Shows a flat list of self-service signature entries in a grouped recycler view. It uses one
 * group with no header or footer and one row per entry in dataSet, and each row shows the entry's
 * name.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.content.Context
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestSelfSignatureModel
import java.util.ArrayList

class SelfSignatureFragmentAdapter(context: Context, var dataSet: ArrayList<RequestSelfSignatureModel.TPL>, var signType:Int) : GroupedRecyclerViewAdapter(context){

    override fun getGroupCount(): Int  = 1

    /**
     * dataSet is read on every call, so changes to the list appear only after the adapter is
     * notified.
     */
    override fun getChildrenCount(groupPosition: Int): Int = dataSet.size

    override fun hasHeader(groupPosition: Int): Boolean = false

    override fun hasFooter(groupPosition: Int): Boolean  = false

    override fun getHeaderLayout(viewType: Int): Int = 0

    override fun getFooterLayout(viewType: Int): Int = 0

    override fun getChildLayout(viewType: Int): Int {
        // A signType of 2 selects the refusal row layout, and any other value selects the normal
        // one; viewType is ignored, so all rows of one adapter share a layout.
        return when (signType) {
            2 -> R.layout.layout_self_sign_refuse_item
            else -> R.layout.layout_self_sign_normal_item
        }
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val data = dataSet[childPosition]
        // The text view is looked up on each bind through safe calls, so a row layout without
        // tv_self_sign_name stays blank instead of throwing.
        holder?.itemView?.findViewById<TextView>(R.id.tv_self_sign_name)?.text = data.name
    }
}
