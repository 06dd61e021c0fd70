/*
 * Binds a list of invited users into a grouped RecyclerView that has a single group and no headers
 * or footers. Each child row shows a creation time, the invited user's phone with its middle
 * digits masked, a reward count and a status label chosen from a numeric state. The list is a
 * public var, so the owning screen can swap it out and then ask the adapter to redraw.
 */
package com.brilalor.pigeon.ui.income

import android.content.Context
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.InviteMyIncom

class MyIcomeDataAdapter(
    context: Context,
    var myIncomeItemData: ArrayList<InviteMyIncom.InviteUserList>
) :GroupedRecyclerViewAdapter(context) {

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The row count is the list size, so an empty list gives an empty group.
        return myIncomeItemData.size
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
        return R.layout.myincome_item_layout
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
        // With only one group, childPosition indexes the list directly.
        val data = myIncomeItemData[childPosition]
        val view1 = holder?.itemView?.findViewById<TextView>(R.id.incomeCreateTime)
        val view2 = holder?.itemView?.findViewById<TextView>(R.id.tvInviteUserPhone)
        val viewInviteUserState = holder?.itemView?.findViewById<TextView>(R.id.tvInviteUserState)
        val viewInviteUserRewardNum = holder?.itemView?.findViewById<TextView>(R.id.tvInviteUserRewardNum)

        // Mask the middle digits of the invited user's phone number
        view2!!.text = if (data.inviteUserPhone!!.length >= 11) {
            // Keeps the first three characters, adds four asterisks, then appends everything from
            // index 7, so 13812345678 becomes 138****5678; shorter numbers are shown unchanged.
            data.inviteUserPhone!!.substring(0, 3) +
                    "****" + data.inviteUserPhone!!.substring(7)
        } else {
            data.inviteUserPhone!!
        }
        viewInviteUserRewardNum!!.text="${data.rewardNum}条"
        // Shows only the first ten characters of createTime, which therefore must be at least ten
        // characters long or substring throws.
        view1!!.text = data.createTime!!.substring(0, 10)
        // States 1, 2 and 3 each get their own label; any other value falls back to the same label
        // as state 2.
        when (data.state) {
            1 -> {
                viewInviteUserState!!.text = "已注册"
            }
            2 -> {
                viewInviteUserState!!.text = "已使用"
            }
            3 -> {
                viewInviteUserState!!.text = "已充值"
            }
            else -> {
                viewInviteUserState!!.text = "已使用"
            }
        }

    }
}
