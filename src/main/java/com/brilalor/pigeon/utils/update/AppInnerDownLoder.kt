/*
 * Queues the APK at url with the system DownloadManager, saving it as appName.apk in the app's
 * external Downloads folder. A notification shows while the download runs and after it completes,
 * and the id returned by enqueue is not kept.
 */
package com.brilalor.pigeon.utils.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * 用系统下载管理器下载安装包，下载完成后点通知即可安装
 */
object AppInnerDownLoder {

    fun downLoadApk(context: Context, url: String?, appName: String) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(appName)
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "$appName.apk")
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
