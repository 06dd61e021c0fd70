/*
 * Backs the header grid of SignatureFragmentAdapter, with one button per common signature. A click
 * selects only that signature, stores it in GlobalUtil.MSG_CONFIG and mirrors the choice by id
 * into the outer adapter's list. It then finishes that adapter's activity and posts a
 * ChangeSignatureEvent.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ChangeSignatureEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.ui.mainPage.msg.SendMsgActivity

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class SignatureFragmentGirdAdapter( var adapter: SignatureFragmentAdapter,private val items : ArrayList<TplAndSignatureModel.TPL>) : BaseAdapter() {

    /**
     * getView reads items directly, so these return fixed values.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return items.size ?: 0
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view = convertView

        // A view is inflated only when none is passed in, and is bound to this position on every
        // call.
        if (view == null  && (items.size ?:0) != 0) {


            // With no parent given, the root of the item layout keeps no layout params from the
            // grid.
            view = LayoutInflater.from(MicroLogicApplication.context)
                    .inflate(R.layout.layout_signature_tb_grid_item, null)
        }

        if (view != null) {

            view.findViewById<Button>(R.id.btn_title).text =  items[position]?.name

            view.findViewById<Button>(R.id.btn_title).isSelected = items[position].isSelected

            view.findViewById<Button>(R.id.btn_title).setOnClickListener {

                for(tpl in items){
                    tpl.isSelected = false
                }

                items[position].isSelected = true
                // Rebinding row 0 makes the outer adapter build a fresh grid over the updated
                // flags.
                adapter.notifyItemChanged(0)

                var config =GlobalUtil.MSG_CONFIG
                config?.signature = items[position]
                GlobalUtil.MSG_CONFIG = config

                // bool notes that a matching id was found. Once it is set, a later entry that was
                // selected is cleared and skipped, so it is not tested against the chosen id.
                var bool = false
                var bool2 = false
                for ((index, tpl: TplAndSignatureModel.TPL) in  adapter.signatures.withIndex()){
                    if(tpl.isSelected){
                        tpl.isSelected = false
                        adapter.notifyItemChanged(index + 1)
                        if(bool){
                            bool2 = true
                            continue
                        }else{
                            bool2 = true
                        }
                    }
                    if(tpl.id == items[position].id){
                        tpl.isSelected = true
                        // Row index+1 skips the header, e.g. signatures[0] is row 1.
                        adapter.notifyItemChanged(index + 1)
                        if(bool2){
                            bool = true
                            continue
                        }else {
                            bool = true
                        }
                    }
                }

                adapter.activity.finish()
                EventBus.getDefault().post(ChangeSignatureEvent(SendMsgActivity::class.java))

            }
        }

        // A view exists here whenever one was passed in or items is non-empty; otherwise the
        // assertion throws.
        return view!!
    }

    inner class ViewHolder {
        lateinit var pic: ImageView
        lateinit var title: TextView
    }
}
