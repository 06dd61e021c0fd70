/*
 * PermissionX forward-to-settings handler for audio recording, reached when the library can no
 * longer re-prompt and the permission must be granted in the app settings.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ForwardScope
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil

internal object RecordAudioForwardCallback : ForwardToSettingsCallback {
    override fun onForwardToSettings(scope: ForwardScope, permissions: List<String>) {
        // Same audio-record reason text as the explain dialog, paired with the settings label
        // instead of OK.
        scope.showForwardToSettingsDialog(
            permissions,
            GlobalUtil.getString(R.string.request_permission_audio_record),
            GlobalUtil.getString(R.string.settings),
            GlobalUtil.getString(R.string.cancel)
        )
    }
}
