/*
 * Converts dp to pixels and reports screen size, both read from the context that
 * MicroLogicApplication.onCreate stores.
 */
package com.brilalor.pigeon.extension

import com.brilalor.pigeon.MicroLogicApplication

/**
 * dp 转 px
 */
fun dp2px(dp: Float): Int {
    // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.625 gives 26.
    return (dp * MicroLogicApplication.context.resources.displayMetrics.density + 0.5f).toInt()
}

@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)

/**
 * 屏幕分辨率，如 1080*1920
 */
fun screenPixel(): String {
    val metrics = MicroLogicApplication.context.resources.displayMetrics
    return "${metrics.widthPixels}*${metrics.heightPixels}"
}
