/*
 * Shows toasts through the application context, so callers need no Activity.
 */
package com.brilalor.pigeon.extension

import android.widget.Toast
import com.brilalor.pigeon.MicroLogicApplication

/**
 * 弹出提示
 */
fun CharSequence.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(MicroLogicApplication.context, this, duration).show()
}

/**
 * 弹出字符串资源
 */
fun Int.showToast(duration: Int = Toast.LENGTH_SHORT) {
    // The Int receiver is a string resource id, not text to show.
    Toast.makeText(MicroLogicApplication.context, this, duration).show()
}
