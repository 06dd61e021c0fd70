/*
 * Lists self-signature entries as the children of one group, with no header or footer, and binds
 * only each entry's name into tv_self_sign_name. signType picks the row layout for the whole list:
 * 2 selects the refuse layout and any other value selects the normal one, so both layouts must
 * provide that id.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.content.Context
import android.widget.TextView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.network.model.RequestSelfSignatureModel

import java.util.ArrayList

/**
 * context is passed only to the superclass and is not kept as a property here.
 */
class SelfSignatureFragmentAdapter2(
    context: Context?,
    var dataSet: ArrayList<RequestSelfSignatureModel.TPL>,
    var signType : Int
) :
    GroupedRecyclerViewAdapter(context) {
    /**
     * 获取二级列表的数量
     * @param groupPosition 所属的一级列表索引
     * @return
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // Each entry is a child of the single group, so an empty dataSet shows no rows.
        return dataSet.size
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        // childPosition is bounded by the dataSet.size reported by getChildrenCount, so the list
        // must not change without notifying the adapter; a null holder leaves the name unset.
        val model = dataSet[childPosition]
        val titleNameLabel = holder?.itemView?.findViewById<TextView>(R.id.tv_self_sign_name)
        titleNameLabel?.text = model.name
    }

    /**
     * For example, signType 2 gives layout_self_sign_refuse_item, while 0, 1 or 3 give
     * layout_self_sign_normal_item.
     */
    override fun getChildLayout(viewType: Int): Int = if (signType == 2) R.layout.layout_self_sign_refuse_item else R.layout.layout_self_sign_normal_item

    override fun getGroupCount(): Int  = 1


    /**
     * 获取Header布局资源id，返回0则隐藏该组的header。
     * @param viewType 由getHeaderViewType返回
     * @return
     */
    override fun getHeaderLayout(viewType: Int): Int = 0

    /**
     * 是否显示Header布局。
     * @param groupPosition Group索引
     * @return
     */
    override fun hasHeader(groupPosition: Int): Boolean = false

    /**
     * bind Header数据
     * @param holder
     * @param groupPosition
     */
    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    /**
     * bind Footer数据
     * @param holder
     * @param groupPosition
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    /**
     * 获取Footer布局资源id，返回0则隐藏该组的footer。
     * @param viewType 由getFooterViewType返回
     * @return
     */
    override fun getFooterLayout(viewType: Int): Int {
        // Returning 0 here, together with hasFooter returning false, keeps footers off for the
        // group.
        return 0
    }

    /**
     * 是否显示Footer布局。
     * @param groupPosition Group索引
     * @return
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

}
