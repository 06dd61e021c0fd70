/*
 * Binds a grouped list of pick-code style options, where each group map holds an "items" array of
 * mutable maps with "title" and "isChecked". Binding a row also fills the matching style preview
 * fields in the hosting PickCodeStyleActivity from the call-number entry at msgPosition, so
 * context must be that activity. Clicking a row in group 0 makes it the only checked item,
 * refreshes the changed rows and records its index as the activity's style.
 */
package com.brilalor.pigeon.ui.mainPage.msg.pickCodeStyle

import android.content.Context
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.MsgConfigModel

class PickCodeStyleAdapter(
    var context: Context?,
    private val config: MsgConfigModel,
    private val dataSet: Array<Map<String, *>>,
    private val msgPosition: Int
) :
    GroupedRecyclerViewAdapter(context) {


    override fun getGroupCount(): Int {
        return dataSet.size
    }

    /**
     * Every group map must hold an "items" array; a missing key makes the cast fail.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val items = dataSet[groupPosition]["items"] as Array<*>
        return items.size
    }

    /**
     * No group has a header or footer, so the zero header and footer layouts are never inflated.
     */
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
        return R.layout.layout_select_pick_code_style_section_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        val items: Array<*> = dataSet[groupPosition]["items"] as Array<*>
        // This map is shared with dataSet, so the click handler's edits to "isChecked" persist
        // across rebinds; "isChecked" must be a Boolean.
        val mItemMap = items[childPosition] as MutableMap<String, Any>

        holder?.setText(R.id.section_item_title_label, mItemMap["title"].toString())

        holder?.itemView?.findViewById<RadioButton>(R.id.select_radio_button)?.isChecked =
            mItemMap["isChecked"] as Boolean

        // Throws if callNumList is null; msgPosition must be a valid index into it.
        val codeNum = config.callNumList!![msgPosition].codeNum
        // Each child position fills only its own style's preview views in the activity. For
        // example, binding child 1 writes the shared date text and codeNum into the style-2
        // fields; positions above 5 fill nothing.
        when (childPosition) {
            0 -> {
                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.add_up_num_style1)
                    .setText(codeNum)
            }
            1 -> {
                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.date_style2)
                    .setText(
                        GlobalUtil.PICK_CODE_DATA
                    )
                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.add_up_num_style2)
                    .setText(
                        codeNum
                    )
            }
            2 -> {
                // Only an 11-digit number is shortened to its last four digits, so "12345678901"
                // gives "8901"; any other length, or null, shows the placeholder label.
                if (config.callNumList!![msgPosition].phoneNum?.length == 11) {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style3)
                        .text =
                        config.callNumList!![msgPosition].phoneNum?.substring(7, 11)
                } else {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style3)
                        .text = "手机尾号"
                }

                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.date_style3)
                    .setText(GlobalUtil.PICK_CODE_DATA)
            }
            3 -> {
                // Same tail-digit rule as style 3, written to the style-4 view.
                if (config.callNumList!![msgPosition].phoneNum?.length == 11) {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style4)
                        .text =
                        config.callNumList!![msgPosition].phoneNum?.substring(7, 11)
                } else {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style4)
                        .text = "手机尾号"
                }
                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.add_up_num_style4)
                    .setText(
                        codeNum
                    )
            }
            4 -> {
                (context as PickCodeStyleActivity).findViewById<EditText>(R.id.add_up_num_style5)
                    .setText(
                        codeNum
                    )
            }
            5 -> {
                // Same tail-digit rule, for the style-6 view; this style has no count or date
                // field.
                if (config.callNumList!![msgPosition].phoneNum?.length == 11) {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style6)
                        .text =
                        config.callNumList!![msgPosition].phoneNum?.substring(7, 11)
                } else {
                    (context as PickCodeStyleActivity).findViewById<TextView>(R.id.phone_num_style6)
                        .text = "手机尾号"
                }

            }
        }
        // Tapping either the row or its radio button runs the same handler.
        setOnClickListener(holder?.itemView, holder?.itemView?.findViewById(R.id.select_radio_button)) {
            // Rows in other groups ignore clicks.
            if (groupPosition == 0) {
                (this.context as PickCodeStyleActivity).initViewData(childPosition)
                val items: Array<MutableMap<String, Any>> =
                    dataSet[groupPosition]["items"] as Array<MutableMap<String, Any>>
                // Unchecks every checked row and refreshes only those, which keeps at most one
                // checked item in the group.
                for (item in items.withIndex()) {
                    val itemMap = item.value
                    if (itemMap["isChecked"] as Boolean) {
                        itemMap["isChecked"] = false
                        notifyChildChanged(groupPosition, item.index)
                    }
                }
                // Set after the clearing loop, so tapping the row that is already checked leaves
                // it checked.
                mItemMap["isChecked"] = true
                notifyChildChanged(groupPosition, childPosition)

                (this.context as PickCodeStyleActivity).style = childPosition
            }
        }
    }
}
