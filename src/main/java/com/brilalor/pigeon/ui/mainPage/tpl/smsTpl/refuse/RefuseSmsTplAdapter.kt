/*
 * Binds a list of SMS templates to rows of a RecyclerView, showing each template's name and
 * formatted content. Each row shows a delete control only when the template's isPre flag is 0, and
 * its edit and delete buttons share one click handler. A delete tap posts a DeleteTplEvent on the
 * default EventBus, while an edit tap opens CreateSmsTplActivity for that template.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.refuse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.DeleteTplEvent
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create.CreateSmsTplActivity

import org.greenrobot.eventbus.EventBus

/**
 * Rows read dataSet by index both when binding and when clicked, so its order must match the
 * rendered rows.
 */
class RefuseSmsTplAdapter(
    var dataSet: ArrayList<TplAndSignatureModel.TPL>,
    val activity: MLMsgTplActivity,
    val viewModel: MsgTplViewModel
) : RecyclerView.Adapter<RefuseSmsTplAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_ml_msg_tpl_sms_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val tpl: TplAndSignatureModel.TPL = dataSet[position]

        viewHolder.tplTitle.text = "模板名称-"
        viewHolder.tplName.text = tpl.name
        // content must be non-null here, or binding throws a NullPointerException.
        viewHolder.tplContent.text = GlobalUtil.formatSmsTpl(tpl.content!!)

        //设置删除按钮组可见性
        if (tpl.isPre == 0) {
            // Only isPre == 0 shows the group; any other value, such as 1, hides it with GONE so
            // it takes no space.
            viewHolder.deleteBtnGroup.visibility = View.VISIBLE
        } else {
            viewHolder.deleteBtnGroup.visibility = View.GONE
        }

        //设置占位选择按钮
        viewHolder.radioButtonTag.visibility = View.INVISIBLE

        // The block compares its receiver with the two buttons to tell which one was tapped.
        setOnClickListener(viewHolder.editImgBtn, viewHolder.deleteImgBtn) {
            if (this == viewHolder.deleteImgBtn) {
                // The event carries RefuseSmsTplFragment's class along with the tapped template,
                // and whoever handles the event does the deletion.
                EventBus.getDefault().post(DeleteTplEvent(RefuseSmsTplFragment::class.java, dataSet[position]))
            } else if (this == viewHolder.editImgBtn) {
                run {
                    // Opens the editor only for the entry whose index equals the bound position,
                    // which is the same item as dataSet[position].
                    for ((index, tpl0) in dataSet.withIndex()) {
                        if (index == position) {
                            CreateSmsTplActivity.start(activity, tpl0)
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount() = dataSet.size

    /**
     * Each row view is looked up once when the holder is created, and later bindings reuse these
     * references.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tplTitle: TextView = v.findViewById(R.id.call_tpl_title)
        val tplName: TextView = v.findViewById(R.id.call_tpl_name)
        val tplContent: TextView = v.findViewById(R.id.tpl_content)
        val editImgBtn: TextView = v.findViewById(R.id.edit_img_btn)
        val deleteImgBtn: TextView = v.findViewById(R.id.delete_img_btn)
        var deleteBtnGroup: Group = v.findViewById(R.id.delete_btn_group)
        var radioButtonTag: RadioButton = v.findViewById(R.id.radio_button_tag)
    }
}
