/*
 * Shows the collection_notice_dialog layout in a dialog as wide as the screen, with a height that
 * follows its content. Its only behaviour is the close icon, which dismisses it.
 */
package com.brilalor.pigeon.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.brilalor.pigeon.R

//催收建议Dialog
class CollectionNoticeDialog constructor(
    context: Context,
    themeStyleId: Int
) : Dialog(context, themeStyleId) {
    var mContext: Context = context

    var smsIsCheck = false
    var callIsCheck = false    //方式

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection_notice_dialog)
        window!!.setLayout(mContext.resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        // The isShowing check makes a tap harmless once the dialog is already gone.
        findViewById<ImageView>(R.id.imgNoticeClose).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
