/*
 * Reads this app's own package info to get its version name and code. A null context throws at the
 * !! check.
 */
package com.brilalor.pigeon.utils.update

import android.content.Context

/**
 * 当前安装包的版本
 */
object ApkVersionCodeUtils {

    fun getVerName(context: Context?): String =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context?): Int =
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
