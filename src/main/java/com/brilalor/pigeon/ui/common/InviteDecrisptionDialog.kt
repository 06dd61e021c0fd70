/*
 * Shows the invite_detail_dialog layout as a full-width dialog, centred vertically, whose height
 * follows its content; a close icon dismisses it.
 */
package com.brilalor.pigeon.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.brilalor.pigeon.R

class InviteDecrisptionDialog constructor(
context: Context,themeResId: Int
) : Dialog(context,themeResId)
{
    val mContext: Context = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_detail_dialog)
        // Width comes from the screen's display metrics when the dialog is created, so the dialog
        // spans the full width in the current orientation.
        val metrics = mContext.resources.displayMetrics
        window!!.setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        //邀请描述==============================================================================
        window!!.setGravity(Gravity.CENTER_VERTICAL)
        //邀请描述==============================================================================
        //关闭
        findViewById<ImageView>(R.id.ivDecrisptionClose).setOnClickListener {
            // The isShowing guard keeps a repeated tap from dismissing the dialog twice.
            if(isShowing){
                dismiss()
            }
        }
    }
}
