/*
 * Renders grouped rows in the shape SelectMsgTypeActivity builds: each group has a header title,
 * no footer, and child rows taken from its items array. Tapping a row in group 0 or 2 makes it the
 * only checked row of that group and writes its type into the shared MsgConfigModel. Tapping in
 * group 1 opens a date-time picker and stores the chosen send time. Changes are made in place on
 * the item maps and the configuration object, then notifyChildChanged or notifyGroupChanged
 * redraws the affected rows.
 */
package com.brilalor.pigeon.ui.mainPage.msg.msgType

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.loper7.date_time_picker.StringUtils
import com.loper7.date_time_picker.dialog.CardDatePickerDialog
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.MsgConfigModel

import java.util.Date

class SelectMsgTypeAdapter(context: Context?, private var config: MsgConfigModel, private val dataSet: Array<Map<String, *>>) : GroupedRecyclerViewAdapter(context) {

    var context: Context? = null

    init {
        this.context = context
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_select_msg_type_section_title
    }

    override fun getFooterLayout(viewType: Int): Int {
        // Returns 0 because hasFooter is false for every group, so a footer is never requested.
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.layout_select_msg_type_section_item
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getGroupCount(): Int {
        return dataSet.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each group map must carry an items entry that is an Array, or this cast throws.
        return (dataSet[groupPosition]["items"] as Array<*>).size
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        holder?.setText(
            R.id.section_title_label, dataSet[groupPosition]["title"]?.toString()
        )
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(holder: BaseViewHolder?, groupPosition: Int, childPosition: Int) {
        // The group's type picks the row control: 0x01 or 0x03 shows the radio button, while 0x02
        // shows select_type_group instead.
        val type = dataSet[groupPosition]["type"].toString().toInt()
        holder?.setVisible(R.id.select_radio_button, type == 0x01 || type == 0x03)
        holder?.setVisible(R.id.select_type_group, type == 0x02)

        val list = dataSet[groupPosition]["items"] as Array<MutableMap<String, Any?>>
        val item = list[childPosition]

        holder?.setText(
            R.id.section_item_title_label, item["title"].toString()
        )

        if(groupPosition == 1) {
            // Timed send: show the chosen send time, or the current time when none is set
            val descLabel = holder?.itemView?.findViewById<TextView>(R.id.desc_label)
            val sendTime = config.sendTime
            if (sendTime == 0L) {
                descLabel?.text = StringUtils.conversionTime(Date().time, "MM月dd日 HH时mm分")
            } else {
                descLabel?.text = StringUtils.conversionTime(config.sendTime!!, "MM月dd日 HH时mm分")
            }
        } else {
            val radioButton = holder?.itemView?.findViewById<RadioButton>(R.id.select_radio_button)
            if (radioButton != null) {
                // The checked state comes from the item map, which the click handler below keeps
                // in step.
                radioButton.isChecked = item["isChecked"]!! as Boolean
            }
        }

        val radioButton = holder?.itemView?.findViewById<RadioButton>(R.id.select_radio_button)
        // The whole row and its radio button share one handler, so tapping either one selects the
        // row.
        arrayOf<View?>(
            holder?.itemView,
            radioButton
        ).setOnClickListener() {
                if(groupPosition == 0 || groupPosition == 2) {
                    val list = dataSet[groupPosition]["items"] as Array<MutableMap<String, Any?>>
                    // Clears every checked row in the group before checking the tapped one, which
                    // keeps a single selection; for example, with row 0 checked, tapping row 2
                    // unchecks and redraws row 0, then checks and redraws row 2.
                    list.forEachIndexed { index, item ->
                        val isChecked = item["isChecked"] as Boolean
                        if(isChecked) {
                            item["isChecked"] = false
                            notifyChildChanged(groupPosition, index)
                        }
                    }
                    item["isChecked"] = true
                    notifyChildChanged(groupPosition, childPosition)
                    // model refers to the same object as config, so these writes change the
                    // configuration the activity holds.
                    var model = config
                    if(groupPosition == 0) {
                        model.msgType = item["type"] as Int
                        model.sendBy = 0
                    }
                    if(groupPosition == 2) {
                        model.weChatMsgType = item["type"] as Int
                    }
                    (this.context as SelectMsgTypeActivity).config = model
                } else if(groupPosition == 1) {
                    TCAgent.onEvent(this.context, "通知类型-定时发送button")
                    var model = config
                    val typeList = listOf<Int>(
                        1,
                        2,
                        3,
                        4
                    )
                    // A new picker is built on each tap, and setMinTime keeps choices from being
                    // earlier than the moment of the tap.
                    CardDatePickerDialog.builder(this.context)
                        .setTitle("请选择发送时间")
                        .setLabelText("年", "月", "日", "时", "分")
                        .setDisplayType(typeList)
                        .setBackGroundModel(1)
                        .showBackNow(false)
                        .setDefaultTime(0)
                        .setMinTime(Date().time)
                        .setThemeColor(ContextCompat.getColor(MicroLogicApplication.context, R.color.default_bg_color))
                        .showDateLabel(true)
                        .showFocusDateInfo(false)
                        .setOnChoose("选择") {
                            // The chosen time is stored on the configuration and published to
                            // GlobalUtil.MSG_CONFIG, then the group is rebound so its description
                            // label shows the new time.
                            model.sendTime = it
                            GlobalUtil.MSG_CONFIG = model
                            notifyGroupChanged(groupPosition)
                        }
                        .setOnCancel("关闭") {

                        }.build().show()
                }

        }
    }

}
