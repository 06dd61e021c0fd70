/*
 * Shows a list of signatures under a header row that holds a grid of common signatures, and lets
 * the user pick one. Row 0 is the header and row n shows signatures[n-1], so getItemCount,
 * getItemViewType and the bind code all rely on that offset of one. Picking a row stores the
 * signature in GlobalUtil.MSG_CONFIG and moves the isSelected flags in both lists so they agree by
 * id. It then finishes the hosting activity and posts a ChangeSignatureEvent for SendMsgActivity.
 * The grid adapter reaches back into this adapter's signatures, activity and notifyItemChanged to
 * keep both lists in step.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeSignatureEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

open class SignatureFragmentAdapter(var signatures : ArrayList<TplAndSignatureModel.TPL>,var commonSignatures : ArrayList<TplAndSignatureModel.TPL>,val activity:SignatureContainerActivity)
    : RecyclerView.Adapter<SignatureFragmentAdapter.ViewHolder>() {

    /**
     * Swaps only the list reference and calls no notify method, so the caller must refresh the
     * rows itself.
     */
    open fun setNewData(newData: ArrayList<TplAndSignatureModel.TPL>){
        signatures = newData
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return if(viewType == 0){
            ViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_signature_tb_item_top, viewGroup, false))
        }else {
            ViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_signature_tb_item, viewGroup, false))
        }
    }



    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        if(position == 0) {
            // With no common signatures the header is left unbound, which also keeps
            // setGridViewHeightByChildren from asking the grid for item 0 of an empty list.
            if(commonSignatures.size !=0) {
                val gridView = viewHolder.itemView.findViewById<GridView>(R.id.grid_view)
                gridView?.adapter = SignatureFragmentGirdAdapter(this, commonSignatures)
                setGridViewHeightByChildren(gridView)
                viewHolder.itemView.findViewById<TextView>(R.id.selected_signature_label).text =  GlobalUtil.MSG_CONFIG?.signature?.name
            }
        }
        else{

            // The key label is hidden only when an entry's word equals the previous entry's, so it
            // groups adjacent entries only; row 1 always shows it because it has no predecessor.
            if(position == 1)
                viewHolder.itemView.findViewById<TextView>(R.id.tv_key).visibility = View.VISIBLE
             else
                if(signatures[position-1].word == signatures[position-2].word)
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_key).visibility = View.GONE
                else
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_key).visibility = View.VISIBLE

            viewHolder.itemView.findViewById<TextView>(R.id.tv_key).text = signatures[position-1].word
            viewHolder.itemView.findViewById<TextView>(R.id.name_label).text = signatures[position-1].name
            viewHolder.itemView.findViewById<TextView>(R.id.name_label).isSelected = signatures[position-1].isSelected

            viewHolder.itemView.setOnClickListener {
                var config =GlobalUtil.MSG_CONFIG
                config?.signature = signatures[position-1]
                GlobalUtil.MSG_CONFIG = config

                // Clears every selected entry; index+1 turns a list index into its row position,
                // e.g. signatures[2] is row 3.
                for ((index, tpl: TplAndSignatureModel.TPL) in signatures.withIndex()){
                    if(tpl.isSelected){
                        tpl.isSelected = false
                        notifyItemChanged(index+1)
                    }
                }
                signatures[position-1].isSelected = true
                notifyItemChanged(position)

                // Brings the grid's flags into line with the chosen id, and notifyItemChanged(0)
                // then rebinds the header, which builds a new grid adapter over these flags.
                for((index,tpl) in commonSignatures.withIndex()){
                    if(tpl.isSelected){
                        tpl.isSelected = false
                    }
                    var id = tpl.id
                    if(id == config?.signature?.id){
                        tpl.isSelected = true
                    }
                }
                notifyItemChanged(0)
                activity.finish()
                EventBus.getDefault().post(ChangeSignatureEvent(SendMsgActivity::class.java))
            }
        }
    }

    /**
     * 按行数设置GridView的高度，使其显示全部项
     */
    open fun setGridViewHeightByChildren(gridView: GridView) {
        // 信息项列表适配器
        val gAdapter = gridView.adapter ?: return
        // 项数与列数
        val items = gAdapter.count
        // Rows round up, e.g. 5 items in 3 columns give ceil(5/3) = 2 rows.
        val columns = gridView.numColumns
        val rows: Int
        // 行数
        rows = Math.ceil(items.toDouble() / columns).toInt()
        var totalHeight = 0
        // 以第一项的高度乘以行数
        val listItem = gAdapter.getView(0, null, gridView)
        // measure(0, 0) passes UNSPECIFIED specs, so the first item reports its natural height,
        // and every row is assumed to be that tall, e.g. 120 px × 2 rows = 240 px.
        listItem.measure(0, 0)
        totalHeight = listItem.measuredHeight * rows

        // 修改布局参数
        val params = gridView.layoutParams
        // A fixed height sized to all rows lets the whole grid show inside the list row.
        params.height = totalHeight
        (params as ViewGroup.MarginLayoutParams).setMargins(15, 40, 35, 40)
        gridView.layoutParams = params

    }

    override fun getItemCount() = signatures.size + 1

    /**
     * Returns 0 for the header and 1 for signature rows, matching the two layouts chosen in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            0
        }else{
            1
        }
    }


}
