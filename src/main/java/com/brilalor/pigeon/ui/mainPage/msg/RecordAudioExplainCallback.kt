/*
 * PermissionX explain-reason handler for microphone recording: a stateless singleton that shows
 * the library's rationale dialog for whichever permissions the library passes in.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.request.ExplainScope
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil

internal object RecordAudioExplainCallback : ExplainReasonCallback {
    override fun onExplainReason(scope: ExplainScope, permissions: List<String>) {
        // The reason text is the audio-record string resource; OK and cancel labels also come from
        // resources.
        scope.showRequestReasonDialog(
            permissions,
            GlobalUtil.getString(R.string.request_permission_audio_record),
            GlobalUtil.getString(R.string.ok),
            GlobalUtil.getString(R.string.cancel)
        )
    }
}
