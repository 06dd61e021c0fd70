/*
 * Callable action that hides the voice-input bottom sheet, deselects the voice button and clears
 * the adapter's isVoiceInput flag, all posted to the activity's UI thread.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.view.View
import android.widget.ImageButton

internal class VoiceSheetHideAction(
    private val adapter: SendMsgAdapter,
    private val bottomSheet: View,
    private val voiceInputBtn: ImageButton
) : () -> Unit {
    override fun invoke() {
        (adapter.context as SendMsgActivity).runOnUiThread {
            bottomSheet.visibility = View.GONE
            voiceInputBtn.isSelected = false
            adapter.isVoiceInput = false
        }
    }
}
