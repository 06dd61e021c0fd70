/*
 * Shows the app's about screen with its version name and lets the user close it or check for an
 * update. The check button sends the current version name and code to CheckUpdateUtils. A
 * successful result opens either a forced or an optional update dialog, and an error opens a
 * dialog saying the app is up to date. Both update dialogs first check that the system download
 * manager package is enabled, and if it is not, they open its settings page instead. The optional
 * dialog prefers this app's page in the first installed app store from a fixed list, and downloads
 * the APK itself only when none is installed.
 */
package com.brilalor.pigeon.ui.minePage

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.model.UpdateAppModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.utils.update.ApkVersionCodeUtils
import com.brilalor.pigeon.utils.update.AppInnerDownLoder
import com.brilalor.pigeon.utils.update.CheckUpdateUtils

class AboutActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            // SINGLE_TOP reuses the existing instance when it is already at the top of the task
            // instead of stacking a second copy.
            context.startActivity(Intent(context, AboutActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * Holds the most recently built dialog builder. Each dialog method replaces it before showing
     * its dialog.
     */
    private var updateAppDialog: AlertDialog.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initListener()
    }

    /**
     * The version label shows the installed version name, while the version type text is fixed.
     */
    override fun setupViews() {
        super.setupViews()

        val versionLabel = findViewById<TextView>(R.id.version_label)
        versionLabel.text = ApkVersionCodeUtils.getVerName(this).toString()
        val versionTypeLabel = findViewById<TextView>(R.id.tv_version_type)
        versionTypeLabel.text = "版本类型：online"
    }

    fun initListener() {
        // One handler serves both views. Its receiver is compared with a fresh findViewById result
        // for each id to pick the action.
        setOnClickListener(findViewById<ImageView>(R.id.close_btn_img), findViewById<Button>(R.id.check_update_btn)) {
            when (this) {
                this@AboutActivity.findViewById<ImageView>(R.id.close_btn_img) -> {
                    finish()
                }
                this@AboutActivity.findViewById<Button>(R.id.check_update_btn) -> {
                    updateAppCheck()
                }
            }
        }
    }

    private fun updateAppCheck() {
        // The version code is passed as a string. The callback decides which of the three dialogs
        // to show.
        CheckUpdateUtils.checkUpdate(
            ApkVersionCodeUtils.getVerName(this),
            ApkVersionCodeUtils.getVersionCode(this).toString(),
            this,
            object : CheckUpdateUtils.CheckUpdateCallBack {
                override fun onSuccess(updateAppInfo: UpdateAppModel) {

                    var isForce = updateAppInfo.data.isForce //是否强制
                    val downUrl: String = updateAppInfo.data.url    //更新地址
                    val updateinfo: String = updateAppInfo.data.content //更新内容
                    val appName: String = getString(R.string.app_name) //应用名称

                    // The forced dialog needs isForce equal to 1 and non-empty content. An isForce
                    // of 1 with empty content still opens the optional dialog.
                    if (isForce == 1 && !TextUtils.isEmpty(updateinfo)) {
                        forceUpdate(this@AboutActivity, appName, downUrl, updateinfo)
                    } else {
                        normalUpdate(this@AboutActivity, appName, downUrl, updateinfo)
                    }
                }

                // Every error is shown as the up-to-date dialog, whatever its cause.
                override fun onError() {
                    noneUpdate(this@AboutActivity)
                }
            }
        )
    }

    private fun normalUpdate(context: Context, appName: String, downUrl: String?, updateinfo: String?) {
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog?.setTitle("${appName}又更新咯！")
        updateAppDialog?.setMessage(updateinfo)
        // The download manager is checked before any store is tried. If it is disabled, the user
        // is sent to its settings even when a store is installed.
        updateAppDialog?.setPositiveButton("立即更新") { dialog, which ->
            if (!canDownloadState()) {
                showDownloadSetting()
                return@setPositiveButton
            }

            // Stores are tried in a fixed order, and only the first installed one is opened, with
            // this app's process name as the package to show. The in-app APK download runs only
            // when none of the five stores is installed.
            if (GlobalUtil.isAvilible(this@AboutActivity, "com.huawei.appmarket")) {
                GlobalUtil.launchAppDetail(
                    this@AboutActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.huawei.appmarket"
                )
            } else if (GlobalUtil.isAvilible(this@AboutActivity, "com.xiaomi.market")) {
                GlobalUtil.launchAppDetail(
                    this@AboutActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.xiaomi.market"
                )
            } else if (GlobalUtil.isAvilible(this@AboutActivity, "com.oppo.market")) {
                GlobalUtil.launchAppDetail(
                    this@AboutActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.oppo.market"
                )
            } else if (GlobalUtil.isAvilible(this@AboutActivity, "com.tencent.android.qqdownloader")) {
                GlobalUtil.launchAppDetail(
                    this@AboutActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.tencent.android.qqdownloader"
                )
            } else if (GlobalUtil.isAvilible(this@AboutActivity, "com.qihoo.appstore")) {
                GlobalUtil.launchAppDetail(
                    this@AboutActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.qihoo.appstore"
                )
            } else {
                AppInnerDownLoder.downLoadApk(this@AboutActivity, downUrl, appName)
            }
        }
        updateAppDialog?.setNegativeButton(
            "暂不更新"
        ) { dialog, which -> dialog.dismiss() }
        //设置按返回键，按钮不会消失
        updateAppDialog?.setCancelable(false)?.create()?.show()
    }

    /**
     * The forced dialog has no negative button. Because it is not cancelable, the update button is
     * its only exit.
     */
    private fun forceUpdate(context: Context, appName: String, downUrl: String?, updateinfo: String) {
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog?.setTitle("${appName}又更新咯！")
        updateAppDialog?.setMessage(updateinfo)
        updateAppDialog?.setPositiveButton("立即更新") { dialog, which ->
            if (!canDownloadState()) {
                showDownloadSetting()
                return@setPositiveButton
            }
            // Goes straight to the in-app download without trying any app store.
            AppInnerDownLoder.downLoadApk(this@AboutActivity, downUrl, appName)
        }
        //设置按返回键，按钮不会消失
        updateAppDialog?.setCancelable(false)?.create()?.show()
    }

    private fun noneUpdate(context: Context) {
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog?.setTitle("版本更新")?.setMessage("当前已是最新版本无需更新")
            ?.setPositiveButton("确定") { dialog, which -> dialog.dismiss() }
            ?.setCancelable(false)?.create()?.show()

        // "com.android.providers.downloads" 为android 系统下载管理器程序包名。
    }

    /**
     * Returns false when the download manager is in any of the three disabled states, or when the
     * lookup throws (for example, when the package is absent). The default and enabled states
     * return true.
     */
    private fun canDownloadState(): Boolean {
        try {
            val state = packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads")
            if (state == COMPONENT_ENABLED_STATE_DISABLED || state == COMPONENT_ENABLED_STATE_DISABLED_USER || state == COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    private fun showDownloadSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val pkg = "com.android.providers.downloads"
        intent.data = Uri.parse("package:$pkg")
        // The settings screen opens only when some activity resolves the intent. Otherwise the tap
        // does nothing.
        if (intentAvailable(intent)) {
            startActivity(intent)
        }
    }

    private fun intentAvailable(intent: Intent): Boolean {
        val packageManager = packageManager
        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category,
        // which matches what startActivity would resolve.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }
}
