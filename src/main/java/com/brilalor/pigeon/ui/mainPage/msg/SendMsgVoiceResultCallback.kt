/*
 * Handles the record-audio permission result for voice input. On grant it starts the adapter's
 * asrTool with three callbacks, which in order write text to the sheet label, write formatted text
 * into the phone field, and hide the sheet. It then hides the keyboard, shows the sheet and
 * scrolls the list. On denial it clears isVoiceInput, deselects the button to match, and shows a
 * toast.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.view.View
import android.widget.TextView
import com.permissionx.guolindev.callback.RequestCallback
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast

internal class SendMsgVoiceResultCallback(
    private val outer: SendMsgVoiceClickListener,
    private val thisSetOnClickListener: View
) : RequestCallback {
    override fun onResult(granted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (granted) {
            // Both views are found through the clicked view's context, which must be a
            // SendMsgActivity or the cast throws.
            val view = (thisSetOnClickListener.context as SendMsgActivity)
                .findViewById<TextView>(R.id.voice_input_text)
            val bottomSheet = (thisSetOnClickListener.context as SendMsgActivity)
                .findViewById<View>(R.id.voice_input_bottom_sheet_view)

            outer.adapter.asrTool.start(
                { msg ->
                    view.text = msg
                },
                { msg ->
                    outer.inputPhoneText.setText(GlobalUtil.addPhoneBlank(msg))
                    // The toast reads back the field, so it shows the value after addPhoneBlank
                    // has formatted it.
                    outer.adapter.showVoiceInputToast(outer.inputPhoneText.text.toString())
                },
                {
                    (thisSetOnClickListener.context as SendMsgActivity).runOnUiThread {
                        bottomSheet.visibility = View.GONE
                        outer.voiceInputBtn.isSelected = false
                        outer.adapter.isVoiceInput = false
                    }
                }
            )

            GlobalUtil.targetSoftInput(outer.inputPhoneText, false)
            bottomSheet.visibility = View.VISIBLE
            (outer.adapter.context as SendMsgActivity).recyclerView.smoothScrollToPosition(
                outer.adapter.msgConfig.callNumList!!.size + 1
            )
        } else {
            outer.adapter.isVoiceInput = false
            outer.voiceInputBtn.isSelected = outer.adapter.isVoiceInput
            "授权失败,请允许云鸽使用录音设备以识别手机号码".showToast()
        }
    }
}
