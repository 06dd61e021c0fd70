/*
 * Handles the camera permission result for phone-number scanning. On grant it stops the adapter's
 * asrTool, opens PhoneNumScanActivity with the argument "1" and logs a TCAgent event through the
 * clicked view's context. On denial it only shows a toast.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.view.View
import com.permissionx.guolindev.callback.RequestCallback
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.mainPage.msg.phoneScan.PhoneNumScanActivity

internal class VoiceScanPermissionCallback(
    private val outer: SendMsgVoiceClickListener,
    private val thisSetOnClickListener: View
) : RequestCallback {
    override fun onResult(granted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (granted) {
            outer.adapter.asrTool.stop()
            PhoneNumScanActivity.start(thisSetOnClickListener.context, "1")
            TCAgent.onEvent(thisSetOnClickListener.context, "发送短信-扫码button")
        } else {
            "授权失败，请允许云鸽使用相机以扫描手机号码".showToast()
        }
    }
}
