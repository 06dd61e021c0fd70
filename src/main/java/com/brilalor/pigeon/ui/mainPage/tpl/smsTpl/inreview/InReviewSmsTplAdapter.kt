/*
 * Binds the in-review SMS templates in dataSet to rows of the shared SMS template item layout.
 * Each row shows a fixed title prefix, the template name and its content formatted by
 * GlobalUtil.formatSmsTpl. The row's selection and edit or delete controls are hidden, so the list
 * is read-only.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.inreview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity

/**
 * getItemCount reads dataSet.size on every call. Replacing or changing dataSet only shows on
 * screen after the adapter is notified.
 */
class InReviewSmsTplAdapter(
    var dataSet: ArrayList<TplAndSignatureModel.TPL>,
    val activity: MLMsgTplActivity,
    val viewModel: MsgTplViewModel
) : RecyclerView.Adapter<InReviewSmsTplAdapter.ViewHolder>() {

    /**
     * Looks up each row's child views once when the row is inflated, so rebinding a recycled row
     * needs no further findViewById calls.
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

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.layout_ml_msg_tpl_sms_item, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val model = dataSet[position]
        viewHolder.tplTitle.text = "模板名称-"
        viewHolder.tplName.text = model.name
        // content!! throws a NullPointerException if a template's content is null.
        viewHolder.tplContent.text = GlobalUtil.formatSmsTpl(model.content!!)
        // Templates under review are read-only: hide selection and edit/delete controls
        viewHolder.radioButtonTag.visibility = View.INVISIBLE
        viewHolder.editImgBtn.visibility = View.INVISIBLE
        viewHolder.deleteImgBtn.visibility = View.INVISIBLE
        // A ConstraintLayout Group passes its visibility to its referenced views. INVISIBLE rather
        // than GONE keeps their layout space, so row geometry does not change.
        viewHolder.deleteBtnGroup.visibility = View.INVISIBLE
    }

    /**
     * An empty dataSet yields zero rows.
     */
    override fun getItemCount(): Int = dataSet.size
}
