package com.brilalor.pigeon.extension

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.ui.common.ShareDialogFragment
import com.brilalor.pigeon.utils.ShareUtil
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSessionConfig

/**
 * Opened once, on first access to this file, as the private file "<package>_preferences".
 */
private val sharedPreferences: SharedPreferences =
    MicroLogicApplication.context.getSharedPreferences(
        "${GlobalUtil.appPackage}_preferences",
        Context.MODE_PRIVATE
    )

fun getSharedPreferences(): SharedPreferences {
    return sharedPreferences
}

/**
 * One listener wraps block and is shared by every view; block runs with the clicked view as this.
 */
@JvmName("setArrayOnClickListener")
inline fun Array<out View?>.setOnClickListener(
    crossinline block: View.() -> Unit
) = setOnClickListener(View.OnClickListener { it.block() })

/**
 * Null entries are skipped.
 */
fun Array<out View?>.setOnClickListener(listener: View.OnClickListener) = forEach {
    it?.setOnClickListener(listener)
}

/**
 * One listener serves every view; handler runs with the clicked view as this. Null views are skipped.
 */
fun setOnClickListener(vararg v: View?, handler: View.() -> Unit) {
    val listener = View.OnClickListener { it.handler() }
    v.forEach { it?.setOnClickListener(listener) }
}

// 分享
fun share(activity:Activity, shareContent:String, shareType:Int){
    ShareUtil.share(activity,shareContent,shareType)
}

// 分享
fun showDialogShare(activity:Activity, shareContent:String){
    // Other activities show no dialog.
    if(activity is AppCompatActivity){
        ShareDialogFragment().showDialog(activity,shareContent)
    }
}

/**
 * Sonic 预先为网址创建会话，引擎未创建时不做任何事
 */
fun String.preCreateSession(): Boolean =
    SonicEngine.isGetInstanceAllowed() && SonicEngine.getInstance().preCreateSession(this, SonicSessionConfig.Builder().build())
