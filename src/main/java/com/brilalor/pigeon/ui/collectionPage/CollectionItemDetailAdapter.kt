/*
 * Lists the detail entries of one record as a single group with no header or footer, one child row
 * per entry in itemData. Each row shows the formatted notifyTime, the result text colored by
 * whether it equals one of two success texts, and the receiving phone.
 */
package com.brilalor.pigeon.ui.collectionPage

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.utils.BitmapChangeUtils
import java.util.Objects

class CollectionItemDetailAdapter(context: Context, itemData: ArrayList<CollectionItemDetail.NotifiItemDetial>) :
    GroupedRecyclerViewAdapter(context) {

    var itemData = itemData
    var context: Context = context


    /**
     * With only one group, childPosition indexes itemData directly in onBindChildViewHolder.
     */
    override fun getGroupCount(): Int {
        return 1
    }


    override fun getChildrenCount(groupPosition: Int): Int {
        return itemData.size
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        TODO("Not yet implemented")
    }


    override fun hasHeader(groupPosition: Int): Boolean {
        return false
    }


    /**
     * 获取Footer的布局
     *
     * @param viewType
     */
    override fun getFooterLayout(viewType: Int): Int {
        // Both layout getters return 0, which goes with hasHeader and hasFooter returning false
        // for every group.
        return 0
    }

    /**
     * 获取Header的布局
     *
     * @param viewType
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return 0
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_collection_item_detail
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }


    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        // The list is read at bind time, so assigning a new itemData only shows after the adapter
        // is notified.
        val detial = itemData[childPosition]
        holder?.itemView!!.findViewById<TextView>(R.id.tv_detial_time).text =
            BitmapChangeUtils.getStringDateDetail(detial.notifyTime)
        holder.itemView.findViewById<TextView>(R.id.tv_detial_content).run {
            // Objects.equals accepts a null result, and a null result gets the default color.
            if (Objects.equals("短信发送成功", detial.result) || Objects.equals(
                    "云呼发送成功",
                    detial.result
                )
            )
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.amount_color
                    )
                )
            else {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.default_bg_color
                    )
                )
            }
            text = detial.result
        }


        // A phone of 11 or more characters is formatted by getPhoneContent with mode 2. A shorter
        // one shows a fixed number instead, and a null receivePhone throws.
        holder.itemView.findViewById<TextView>(R.id.tvDetailcPhone).text =
            if (detial.receivePhone!!.length >= 11)
                BitmapChangeUtils.getPhoneContent(detial.receivePhone!!, 2)
            else "19900000000"

    }
}
