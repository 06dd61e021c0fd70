/*
 * Handles clicks on one phone-number row of the send page and on the buttons beside it. Which
 * branch runs depends on which of the given views was clicked, and a view that matches none of
 * them is ignored. Every branch works on state held by the adapter: the delete branch edits the
 * config's number list and then copies the config into GlobalUtil.MSG_CONFIG. The voice branch
 * flips the adapter's voice-input flag, which both the start and the stop paths read.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.permissionx.guolindev.PermissionX
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.mainPage.msg.pickCodeStyle.PickCodeStyleActivity

import java.util.regex.Pattern

class SendMsgVoiceClickListener(
    val adapter: SendMsgAdapter,
    private val indexText: TextView,
    private val childPosition: Int,
    private val deletePhoneNumBtn: ImageButton,
    val voiceInputBtn: ImageButton,
    val inputPhoneText: EditText,
    private val qrScanBtn: ImageButton
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        if (clicked == indexText){
            // Each #…# placeholder in the template is checked. If there is no template, the text
            // becomes "null", which matches nothing, so no page opens.
            val p = Pattern.compile("#(.+?)#")
            val consubsField = p.matcher(adapter.msgConfig.smsAndCallTpl?.content.toString())
            while (consubsField.find()) {
                val group = consubsField.group(1)
                if (group == "包裹编号"){
                    TCAgent.onEvent(clicked.context, "发送短信-编号规则button")
                    // The click must come from a SendMsgActivity, or this cast throws a
                    // ClassCastException; callNumList!! throws if the list is null.
                    PickCodeStyleActivity.start(
                        clicked.context as SendMsgActivity,
                        childPosition,
                        adapter.msgConfig.callNumList!!,
                        GlobalUtil.PICK_CODE_STYLE,
                        0
                    )
                }
            }
        }else if (clicked == deletePhoneNumBtn) {
            // 删除子项
            val phoneNum = adapter.msgConfig.callNumList!![childPosition].phoneNum!!
            // The phone number is read before removeAt, because after the removal childPosition
            // points at the next row.
            adapter.msgConfig.callNumList!!.removeAt(childPosition)
            adapter.notifyChildRemoved(1, childPosition)
            adapter.syncRepeatNum(phoneNum, 1)
            // The rows after the removed one shift up and are rebound. For example, with 5 rows
            // and childPosition 1, 4 rows remain, so a count of 3 rows starting at row 1 changes.
            adapter.notifyChildRangeChanged(1, childPosition, adapter.msgConfig.callNumList!!.size - childPosition)
            adapter.notifyHeaderChanged(1)
            GlobalUtil.MSG_CONFIG = adapter.msgConfig
        } else if (clicked == voiceInputBtn){
            TCAgent.onEvent(clicked.context, "发送短信-语音输入button")
            // 语音输入
            adapter.isVoiceInput = !adapter.isVoiceInput
            // The flag and the button's selected state flip before PermissionX has answered.
            voiceInputBtn.isSelected = adapter.isVoiceInput
            if (adapter.isVoiceInput){
                // 开始识别
                PermissionX.init(adapter.context as SendMsgActivity)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .onExplainRequestReason(RecordAudioExplainCallback)
                    .onForwardToSettings(RecordAudioForwardCallback)
                    .request(SendMsgVoiceResultCallback(this, clicked))
            }else{
                // Turning voice input off stops recognition and hides the bottom sheet without
                // asking for any permission.
                R.string.note_voice_input_end.showToast()
                adapter.asrTool.stop()
                (clicked.context as SendMsgActivity).findViewById<View>(R.id.voice_input_bottom_sheet_view).visibility = View.GONE
            }
        }else if (clicked == qrScanBtn){
            // 二维码
            PermissionX.init(adapter.context as SendMsgActivity)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(CameraExplainCallback)
                .onForwardToSettings(CameraForwardCallback)
                .request(VoiceScanPermissionCallback(this, clicked))
        }
    }

}
