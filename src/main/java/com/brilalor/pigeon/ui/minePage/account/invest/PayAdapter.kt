/*
 * Shows payment options as a RecyclerView list with single selection, driven entirely by the maps
 * in dataSet. Each map is read by key: "text" for the name, "icon" for a drawable name, "desc" for
 * optional detail, "status" for whether the option can be chosen, and "isSelected" for the radio
 * state. A click edits the maps in place and asks for a partial rebind of the affected rows, so
 * the maps are the source of truth.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.inflate
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.GlobalUtil

/**
 * Des：投资支付方式适配器
 */
class PayAdapter(var activity: PayActivity, private var dataSet: Array<MutableMap<String, Any>>) :
    RecyclerView.Adapter<PayAdapter.ViewHolder>() {
    companion object {
        private const val TAG = "MinePageAdapter"
    }
    override fun getItemCount() = dataSet.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(R.layout.layout_pay_type_item.inflate(parent))
    }

    /**
     * Binds the row and installs a click handler on both the row and its radio button; "status"
     * and "isSelected" must be present as Booleans, otherwise the casts here throw.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        /**
         * 点击选中事件
         */
        setOnClickListener(viewHolder.itemView, viewHolder.radioButton) {
            // Options whose status is false ignore clicks, so selection never moves onto a
            // disabled entry.
            if (!(dataSet[position]["status"] as Boolean)) return@setOnClickListener
            /**
             * 修改数据
             */
            dataSet.forEachIndexed { index, item ->
                if (item["isSelected"] as Boolean) {
                    item["isSelected"] = false
                    activity.runOnUiThread {
                        // The payload 1 makes RecyclerView rebind this row as a partial update.
                        notifyItemChanged(index, 1)
                    }
                }
            }
            dataSet[position]["isSelected"] = true
            activity.runOnUiThread {
                notifyItemChanged(position, 1)
            }
        }
        viewHolder.nameLabel.text = dataSet[position]["text"].toString()
        // Resolves the drawable by name at run time, using the name from
        // GlobalUtil.getAppProcessName as the package; a name that matches nothing gives 0.
        val view = MicroLogicApplication.context.resources.getIdentifier(
            dataSet[position]["icon"].toString(),
            "drawable",
            GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!
        )
        // The description row is hidden when "desc" is null or empty, and shown with its text
        // otherwise.
        if(dataSet[position]["desc"] != null && dataSet[position]["desc"] != ""){
            viewHolder.descLabel.visibility = View.VISIBLE
            viewHolder.descLabel.text = dataSet[position]["desc"].toString()
        }else{
            viewHolder.descLabel.visibility = View.GONE
        }
        viewHolder.iconImageView.setImageResource(view)
        // The radio state is set on every bind, so a recycled row never keeps the previous item's
        // check mark.
        viewHolder.radioButton.isChecked = dataSet[position]["isSelected"] as Boolean;
        viewHolder.radioButton.isEnabled = dataSet[position]["status"] as Boolean
    }
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameLabel: TextView = v.findViewById(R.id.name_label)
        val iconImageView: ImageView = v.findViewById(R.id.icon_image)
        val radioButton: RadioButton = v.findViewById(R.id.radioButton)
        val descLabel: TextView = v.findViewById(R.id.desc_label_text)
    }
}
