/*
 * After a three-minute delay set on a request that is built once, shows a rating prompt on
 * whichever page ActivityCollector reports as topmost. The positive button hands that page and its
 * package name to GlobalUtil.launchAppDetail.
 */
package com.brilalor.pigeon.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import java.util.concurrent.TimeUnit

/**
 * 在最上面的页面弹出评价提示
 */
class DialogAppraiseTipsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): ListenableWorker.Result {
        // doWork runs off the main thread, so the dialog is built on the main looper. The work
        // reports success at once without waiting for the dialog, and if no page is on top nothing
        // is shown.
        Handler(Looper.getMainLooper()).post {
            val activity = ActivityCollector.currentActivity() ?: return@post
            AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("用得顺手的话，去应用市场给个好评吧")
                .setPositiveButton("去评价") { _, _ -> GlobalUtil.launchAppDetail(activity, activity.packageName, "") }
                .setNegativeButton("以后再说", null)
                .show()
        }
        return ListenableWorker.Result.success()
    }

    companion object {
        /**
         * 用过一段时间后再提示
         */
        val showDialogWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(DialogAppraiseTipsWorker::class.java)
            .setInitialDelay(3, TimeUnit.MINUTES)
            .build()
    }
}
