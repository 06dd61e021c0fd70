/*
 * Presents the contact list through GroupedRecyclerViewAdapter as a single group with no header or
 * footer, so each contact is a child row and childPosition indexes dataSet directly. Each row
 * shows the name, phone and address, hides the detail-address group when that field is empty, and
 * opens ContactsManActivity for the tapped contact. The activity replaces dataSet and then calls
 * notifyDataSetChanged, so the child count follows the current list.
 */
package com.brilalor.pigeon.ui.mainPage.contacts

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.model.ContactManModel
import com.brilalor.pigeon.ui.mainPage.msg.contacts.ContactsManActivity

class ContactsManListAdapter(
    var context: Context?,
    var dataSet: ArrayList<ContactManModel>,
) : GroupedRecyclerViewAdapter(context) {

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
        // Never consulted, because hasHeader and hasFooter return false, so no real layout id is
        // needed.
        return 0
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_contacts_man_list_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        val tvName = holder?.itemView?.findViewById<TextView>(R.id.tv_name)
        val tvPhone = holder?.itemView?.findViewById<TextView>(R.id.tv_phone)
        val tvAddress = holder?.itemView?.findViewById<TextView>(R.id.tv_address)
        val constraintLayout =
            holder?.itemView?.findViewById<Group>(R.id.addressDetailGroup)
        val detailAddress = holder?.itemView?.findViewById<TextView>(R.id.address_detail_label)
        tvName?.text = dataSet[childPosition].name
        tvPhone?.text = dataSet[childPosition].phone
        // A colon is prefixed to the address, so an address of X shows as :X.
        tvAddress?.text = ":" + dataSet[childPosition].address
        detailAddress?.text = dataSet[childPosition].detailAddress
        // Setting a ConstraintLayout Group's visibility applies to every view it references, so
        // the detail label and its companions disappear together when there is no detail address.
        if (dataSet[childPosition].detailAddress.isNullOrEmpty()) {
            constraintLayout?.visibility = View.GONE
        } else {
            constraintLayout?.visibility = View.VISIBLE
        }
        holder?.itemView?.setOnClickListener {
            // The cast requires this adapter to be built with a ContactsManListActivity as its
            // context. The contact is read from dataSet when the row is tapped, not when it is
            // bound.
            ContactsManActivity.start(context as ContactsManListActivity, dataSet[childPosition])
        }
    }
}
