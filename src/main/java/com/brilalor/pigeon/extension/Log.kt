/*
 * Thin wrappers over android.util.Log; a null message is logged as the text "null".
 */
package com.brilalor.pigeon.extension

import android.util.Log

fun logV(tag: String, msg: String?) {
    Log.v(tag, msg.toString())
}

fun logD(tag: String, msg: String?) {
    Log.d(tag, msg.toString())
}

/**
 * 以字符串本身为 tag
 */
@JvmName("logDWithTag")
fun String.logD(msg: String?) {
    Log.d(this, msg.toString())
}

/**
 * With no throwable, only the message is logged.
 */
fun logW(tag: String, msg: String?, tr: Throwable? = null) {
    Log.w(tag, msg.toString(), tr)
}
