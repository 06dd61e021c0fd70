/*
 * Gathers problems that would stop recognition: a missing record-audio or internet permission and,
 * when offline mode is on, a decoder parameter other than 2. It then posts a what=100 message
 * carrying itself, so the handler can read the problems through obtainErrorMessage.
 */
package com.brilalor.pigeon.utils.asr.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat

/**
 * 识别开始前检查录音和联网权限，以及离线识别所需的参数；结果以 what=100 的消息交给 handler
 */
class AutoCheck(private val context: Context, private val handler: Handler, private val enableOffline: Boolean) {

    private val errors = ArrayList<String>()

    fun checkAsr(params: Map<String, Any>) {
        errors.clear()
        for (permission in arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                errors.add("缺少权限 $permission")
            }
        }
        // The decoder value must equal the Int 2; a String "2" or a Long counts as wrong.
        if (enableOffline && params["decoder"] != 2) {
            errors.add("离线识别需要 decoder=2")
        }
        // The message is sent whether or not a check failed, and an empty error string means none
        // did.
        handler.sendMessage(Message.obtain(handler, 100, this))
    }

    fun obtainErrorMessage(): String = errors.joinToString("\n")
}
