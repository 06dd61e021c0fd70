/*
 * Shows approved SMS templates as list rows and handles taps on them. A tap on delete posts an
 * event. A tap on edit opens the update screen. A tap on the radio button, name or content selects
 * that template. Only one template can be selected at a time: the row's isSelected flag on the
 * shared dataSet items is what each bind reads. Selecting a template stores it in the global
 * message config, publishes the list globally, posts a change event and opens the send screen.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeMsgTypeEvent
import com.brilalor.pigeon.event.DeleteTplEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.model.MsgConfigModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.update.UpdateSmsTplActivity

import org.greenrobot.eventbus.EventBus

/**
 * dataSet is used by reference, so selection flags set in the click handler persist across rebinds
 * and are visible to anyone else holding the list.
 */
class PassedSmsTplAdapter(var dataSet: ArrayList<TplAndSignatureModel.TPL>, val activity: MLMsgTplActivity, val viewModel: MsgTplViewModel) : RecyclerView.Adapter<PassedSmsTplAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tplTitle: TextView = view.findViewById(R.id.call_tpl_title)
        val tplName: TextView = view.findViewById(R.id.call_tpl_name)
        val tplContent: TextView = view.findViewById(R.id.tpl_content)
        val editImgBtn: TextView = view.findViewById(R.id.edit_img_btn)
        val deleteImgBtn: TextView = view.findViewById(R.id.delete_img_btn)
        var deleteBtnGroup: Group = view.findViewById(R.id.delete_btn_group)
        var radioButtonTag: RadioButton = view.findViewById(R.id.radio_button_tag)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_ml_msg_tpl_sms_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val model = dataSet[position]

        viewHolder.tplTitle.text = "模板名称-"
        viewHolder.tplName.text = model.name
        viewHolder.tplContent.text = GlobalUtil.formatSmsTpl(model.content)

        // Only templates whose isPre equals 0 show the delete controls; any other value hides
        // them.
        if (model.isPre == 0) {
            viewHolder.deleteBtnGroup.visibility = View.VISIBLE
        } else {
            viewHolder.deleteBtnGroup.visibility = View.GONE
        }

        // This is set on every bind, so a recycled row never keeps the check state of the template
        // it showed before.
        viewHolder.radioButtonTag.isChecked = model.isSelected

        // One lambda serves all listed views; `this` is the clicked view, matched by identity to
        // choose the action. Clicks on itemView or deleteBtnGroup match no branch and do nothing.
        setOnClickListener(
                viewHolder.radioButtonTag,
                viewHolder.tplContent,
                viewHolder.tplTitle,
                viewHolder.tplName,
                viewHolder.editImgBtn,
                viewHolder.deleteImgBtn,
                viewHolder.itemView,
                viewHolder.deleteBtnGroup) {
            if (this == viewHolder.deleteImgBtn) {
                TCAgent.onEvent(activity, "模板已通过页-删除button")
                // The template is not removed here; removal is left to whoever receives the event.
                EventBus.getDefault().post(DeleteTplEvent(PassedSmsTplFragment::class.java, dataSet[position]))
            } else if (this == viewHolder.editImgBtn) {
                // The loop only acts at index == position, so the analytics event and the launch
                // happen once, for dataSet[position].
                dataSet.forEachIndexed { index, tpl ->
                    if (index == position) {
                        TCAgent.onEvent(activity, "模板已通过页-编辑button")
                        UpdateSmsTplActivity.start(activity, tpl)
                    }
                }
            } else if (this==viewHolder.radioButtonTag||this==viewHolder.tplContent||this==viewHolder.tplTitle||this==viewHolder.tplName){
                // Single pass: with row 0 selected and row 2 tapped, row 0 is cleared and
                // refreshed, row 2 is set and refreshed, and row 1 is untouched.
                dataSet.forEachIndexed { index, tpl ->
                    if (index != position && tpl.isSelected) {
                        tpl.isSelected = false
                        activity.runOnUiThread {
                            notifyItemChanged(index, 1)
                        }
                    } else if (index == position) {
                        // Tapping a row that is already selected still runs this branch and still
                        // opens the send screen.
                        tpl.isSelected = true
                        activity.runOnUiThread {
                            notifyItemChanged(index, 1)
                        }
                        var msgConfig = GlobalUtil.MSG_CONFIG
                        // A config is created when none exists, so MSG_CONFIG is non-null after
                        // the loop, which the !! below relies on.
                        msgConfig = msgConfig ?: MsgConfigModel()
                        msgConfig.smsAndCallTpl = tpl
                        GlobalUtil.MSG_CONFIG = msgConfig
                    }
                }
                // Assigns the same list object, not a copy, so later changes to dataSet show
                // through the global.
                GlobalUtil.TPL_AndSignature_LIST = dataSet
                EventBus.getDefault().post(ChangeMsgTypeEvent(SendMsgActivity::class.java, GlobalUtil.MSG_CONFIG!!))
                SendMsgActivity.start(activity,null,null,"tpl")
            }
        }

    }

    override fun getItemCount() = dataSet.size
}
