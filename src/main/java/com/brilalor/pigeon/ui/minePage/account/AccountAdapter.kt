/*
 * Shows a list of billing records in a RecyclerView, one row per BillModel.BILL from dataSet. Each
 * row is inflated from the amount detail layout. Its four labels are looked up once in ViewHolder,
 * and onBindViewHolder fills them from the record's type and costType. dataSet is read by index at
 * bind time, so changes to it show only after the adapter is notified.
 */
package com.brilalor.pigeon.ui.minePage.account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.inflate
import com.brilalor.pigeon.model.BillModel

class AccountAdapter(
        val activity: AccountActivity,
        var dataSet: ArrayList<BillModel.BILL>,
        ): RecyclerView.Adapter<AccountAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "MinePageAdapter"
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(R.layout.layout_amount_detail_item.inflate(parent))
    }

    /**
     * The time label always gets createTime, while the title, description and signed amount depend
     * on type; for example, type 0 with amount 50 shows "充值" and "+50".
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.time_label.text = dataSet[position].createTime
        when(dataSet[position].type) {
            0 -> {
                viewHolder.title_label.text = "充值"
                viewHolder.title_desc_label.text = "用户充值"
                viewHolder.amount_label.text = "+" + dataSet[position].amount
            }
            2 -> {
                viewHolder.title_label.text = "余额消费(短信)"
                viewHolder.title_desc_label.text = "短信扣费"
                // 消费类型：0-免费，1-计费；
                when(dataSet[position].costType) {
                    0 -> {
                        // Free consumption always shows "-0", whatever amount the record carries.
                        viewHolder.amount_label.text = "-" + "0"
                    }
                    1 -> {
                        viewHolder.amount_label.text = "-" + dataSet[position].amount
                    }
                }
            }
            3 -> {
                viewHolder.title_label.text = "余额消费(云呼)"
                viewHolder.title_desc_label.text = "云呼扣费"
                // 消费类型：0-免费，1-计费；
                when(dataSet[position].costType) {
                    0 -> {
                        viewHolder.amount_label.text = "-" + "0"
                    }
                    1 -> {
                        viewHolder.amount_label.text = "-" + dataSet[position].amount
                    }
                }
            }
            else -> {
                viewHolder.title_label.text = "未知"
                viewHolder.title_desc_label.text = "未知"
                viewHolder.amount_label.text = "未知"
            }
        }

        viewHolder.itemView.setOnClickListener() {

        }
    }

    /**
     * Holds the four row labels, found once when the row is created, so binding only has to set
     * text.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title_label: TextView = v.findViewById(R.id.title_label)
        val title_desc_label: TextView = v.findViewById(R.id.title_desc_label)
        val amount_label: TextView = v.findViewById(R.id.amount_label)
        val time_label: TextView = v.findViewById(R.id.time_label)
    }
}
