/*
 * Renders payment options from an array of mutable maps and makes the tapped option the single
 * selected one, like a radio group. Each map supplies "text", "icon" (a drawable resource name),
 * an optional "desc", and the Boolean flags "status" and "isSelected", which binding copies into
 * the row views. A tap on an enabled row clears "isSelected" on every selected entry, sets it on
 * the tapped one, and calls notifyItemChanged so RecyclerView rebinds the changed rows. The views
 * are redrawn from the maps.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.inflate
import com.brilalor.pigeon.extension.setOnClickListener

/**
 * dataSet is changed in place by taps, so any caller holding the same array sees the current
 * selection.
 */
class VipInvestPayAdapter(var activity: VipInvestFragment, private var dataSet: Array<MutableMap<String, Any>>) :
    RecyclerView.Adapter<VipInvestPayAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "MinePageAdapter"
    }

    /**
     * Looks up the four row views once per inflated row, so later binds reuse them.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameLabel = v.findViewById<TextView>(R.id.name_label)
        val iconImageView = v.findViewById<ImageView>(R.id.icon_image)
        val radioButton = v.findViewById<RadioButton>(R.id.radioButton)
        val descLabel = v.findViewById<TextView>(R.id.desc_label_text)

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = R.layout.layout_pay_type_item.inflate(parent)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The row and its radio button share one handler, which captures the position passed to
        // this bind.
        setOnClickListener(viewHolder.itemView, viewHolder.radioButton) {
            // Options whose status is false ignore taps. The cast throws if "status" is missing or
            // is not a Boolean.
            if (!(dataSet[position]["status"] as Boolean)) return@setOnClickListener
            // index is 1-based as the loop runs, so index-1 is the current item's position. For
            // example, the third map gives index 3 and notifies position 2.
            var index=0
            for (item in dataSet) {
                index+=1
                if (item["isSelected"] as Boolean){
                    item["isSelected"]=false
                    notifyItemChanged(index-1,1)
                }
            }

            // This runs after the clearing loop. Tapping an already-selected row therefore leaves
            // it selected, and that row is notified twice.
            dataSet[position]["isSelected"] = true
            notifyItemChanged(position,1)

        }



        val item = dataSet[position]
        viewHolder.nameLabel.text = (dataSet[position]["text"].toString())
        val resources: Resources = MicroLogicApplication.context.resources

        // getIdentifier returns 0 when the package named by the process name has no drawable with
        // that name.
        val iconId = resources.getIdentifier(dataSet[position]["icon"].toString(), "drawable", GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!)

        // A missing or empty desc hides the label with GONE. Otherwise the label is made visible
        // again, which undoes a GONE left on a recycled row.
        if (dataSet[position]["desc"] != null && dataSet[position]["desc"] != ""){
            viewHolder.descLabel.visibility = View.VISIBLE
            viewHolder.descLabel.text = (dataSet[position]["desc"].toString())
        }else{
            viewHolder.descLabel.visibility = View.GONE
        }


        viewHolder.iconImageView.setImageResource(iconId)
        // Checked and enabled states are reset on every bind, so a recycled view never keeps
        // another row's state.
        viewHolder.radioButton.isChecked = dataSet[position]["isSelected"] as Boolean
        viewHolder.radioButton.isEnabled = dataSet[position]["status"] as Boolean

    }
}
