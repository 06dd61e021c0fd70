/*
 * Shows bill records in a RecyclerView, one row per entry of dataSet. onCreateViewHolder inflates
 * the item layout and ViewHolder finds its four text views once; onBindViewHolder then fills them
 * from the bill at that position, choosing title, description and signed amount by the bill's
 * type. dataSet is a public var, so a caller that changes it must notify the adapter before rows
 * refresh.
 */
package com.brilalor.pigeon.ui.mainPage.capital

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.inflate
import com.brilalor.pigeon.model.BillModel

import java.util.ArrayList

class CapitalDetailAdapter(
    val activity: CapitalDetailActivity,
    var dataSet: ArrayList<BillModel.BILL>
) :
    RecyclerView.Adapter<CapitalDetailAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "MinePageAdapter"
    }

    /**
     * Row count follows dataSet directly; an empty list shows no rows.
     */
    override fun getItemCount() = dataSet.size

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = R.layout.layout_amount_detail_item.inflate(parent)
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val bill = dataSet[position]
        // createTime is shown exactly as stored, with no formatting.
        viewHolder.time_label.text = dataSet[position].createTime

        // 0: top-up, 2: SMS charge, 3: cloud call charge
        when (dataSet[position].type) {
            // Amounts here get a plus sign, e.g. 50 shows "+50"; type 1 or any other unlisted type
            // falls to else.
            0 -> {
                viewHolder.title_label.text = "充值"
                viewHolder.title_desc_label.text = "用户充值"
                viewHolder.amount_label.text = "+" + dataSet[position].amount
            }

            2 -> {
                viewHolder.title_label.text = "余额消费(短信)"
                viewHolder.title_desc_label.text = "短信扣费"

                // costType 0 shows "-0" whatever the amount, while costType 1 negates it, e.g. 12
                // becomes "-12". Any other costType leaves amount_label untouched, so a recycled
                // row keeps the previous bill's amount.
                if (dataSet[position].costType == 0) {
                    viewHolder.amount_label.text = "-0"
                } else if (dataSet[position].costType == 1) {
                    viewHolder.amount_label.text = "-" + dataSet[position].amount
                }
            }

            3 -> {
                viewHolder.title_label.text = "余额消费(云呼)"
                viewHolder.title_desc_label.text = "云呼扣费"

                if (dataSet[position].costType == 0) {
                    viewHolder.amount_label.text = "-0"
                } else if (dataSet[position].costType == 1) {
                    viewHolder.amount_label.text = "-" + dataSet[position].amount
                }
            }

            else -> {
                // All three labels get the same fallback text; the time label was already set
                // above.
                viewHolder.title_label.text = "未知"
                viewHolder.title_desc_label.text = "未知"
                viewHolder.amount_label.text = "未知"
            }
        }

        viewHolder.itemView.setOnClickListener {

        }
    }

    /**
     * Looks up the row's views once so binds skip findViewById; the layout must contain all four
     * ids.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val title_label: TextView
        val title_desc_label: TextView
        val amount_label: TextView
        val time_label: TextView

        init {
            title_label = v.findViewById(R.id.title_label)
            title_desc_label = v.findViewById(R.id.title_desc_label)
            amount_label = v.findViewById(R.id.amount_label)
            time_label = v.findViewById(R.id.time_label)
        }
    }
}
