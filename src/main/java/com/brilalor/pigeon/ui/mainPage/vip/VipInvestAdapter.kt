/*
 * Shows VIP plans as selectable rows in a RecyclerView, with a single-choice selection kept in the
 * isSelected flags of dataSet. A tap clears every selected item, marks the tapped one and calls
 * notifyItemChanged for each changed position. Those rebinds redraw each radio button from its
 * model flag. Each bind also labels the plan from its type and shows any list price struck
 * through.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.inflate
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.model.RequestVipTypeModel

class VipInvestAdapter(
    var dialog: BottomSheetDialogFragment,
    var dataSet:ArrayList<RequestVipTypeModel.VipData>
) :
    RecyclerView.Adapter<VipInvestAdapter.ViewHolder>() {

    override fun getItemCount() = dataSet.size

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): ViewHolder {
        return ViewHolder(R.layout.layout_vip_select_item.inflate(parent))
    }

    override fun onBindViewHolder(viewHolder:ViewHolder, childPosition:Int) {
        // Passes the row and its radio button with one block. Items are deselected before the
        // tapped one is marked, so only one item stays selected.
        setOnClickListener(viewHolder.itemView, viewHolder.select_vip) {
            dataSet.forEachIndexed { index, data ->
                if (data.isSelected as Boolean) {
                    data.isSelected = false
                    // Only the two-argument onBindViewHolder is overridden, so this payload
                    // notification leads to a full rebind of that row.
                    notifyItemChanged(index, 1)
                }
            }
            dataSet[childPosition].isSelected = true
            notifyItemChanged(childPosition, 1)
        }
        val data = dataSet[childPosition]
        // The type values 0, 1 and 2 choose the month, quarter and year label and unit. Other
        // values set no text here.
        if (data.type == 0) {
            viewHolder.tv_vip_name?.text = "月卡"
            viewHolder.tv_vip_best_price?.text = "¥${data.price}/月"
            // No list price is shown when dispPrice is null, "0.00" or empty.
            if (data.dispPrice != null && data.dispPrice != "0.00" && data.dispPrice != "") {
                val ss = SpannableString("¥${data.dispPrice}/月")
                ss.setSpan(
                        StrikethroughSpan(),
                        0,
                        3 + data.dispPrice!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                viewHolder.tv_vip_previous_price?.text = ss
            } else {
                // Clears the text so a recycled row does not keep an earlier list price.
                viewHolder.tv_vip_previous_price?.text = ""
            }
        } else if (data.type == 1) {
            viewHolder.tv_vip_name?.text = "季卡"
            viewHolder.tv_vip_best_price?.text = "¥${data.price}/季"
            if (data.dispPrice != null && data.dispPrice != "0.00" && data.dispPrice != "") {
                val ss = SpannableString("¥${data.dispPrice}/季")
                ss.setSpan(
                        StrikethroughSpan(),
                        0,
                        3 + data.dispPrice!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                viewHolder.tv_vip_previous_price?.text = ss
            } else {
                viewHolder.tv_vip_previous_price?.text = ""
            }
        } else if (data.type == 2) {
            viewHolder.tv_vip_name?.text = "年卡"
            viewHolder.tv_vip_best_price?.text = "¥${data.price}/年"
            if (data.dispPrice != null && data.dispPrice != "0.00" && data.dispPrice != "") {
                val ss = SpannableString("¥${data.dispPrice}/年")
                ss.setSpan(
                        StrikethroughSpan(),
                        0,
                        3 + data.dispPrice!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                viewHolder.tv_vip_previous_price?.text = ss
            } else {
                viewHolder.tv_vip_previous_price?.text = ""
            }
        }
        // Syncs the radio button with the model on every bind, so recycled holders show the
        // current selection.
        viewHolder.select_vip.isChecked = dataSet[childPosition].isSelected as Boolean
    }


    class ViewHolder(v:View) : RecyclerView.ViewHolder(v) {
        /**
         * The text views are looked up as nullable, and bind writes to them through safe calls.
         */
        val tv_vip_name = v.findViewById<TextView?>(R.id.tv_vip_name)
        val tv_vip_previous_price = v.findViewById<TextView?>(R.id.tv_vip_previous_price)
        val tv_vip_best_price = v.findViewById<TextView?>(R.id.tv_vip_best_price)
        val select_vip = v.findViewById<RadioButton>(R.id.select_vip)
    }
}
