/*
 * Backs the mine page's grouped settings-style list. Each group in dataSet is a map whose "items"
 * entry is a list of string maps. The adapter sizes groups from those lists, binds each row's
 * title, description and a drawable looked up by name, and routes row clicks by the item's "id"
 * value. Several ids open activities only when GlobalUtil.LOGGED_IN_USER is set, and go to the
 * login screen otherwise. The "version" row runs CheckUpdateUtils.checkUpdate, whose callback
 * picks a forced, normal or no-update AlertDialog; the update buttons first check that the system
 * download provider is enabled, then prefer an installed app store, and fall back to an in-app APK
 * download.
 */
package com.brilalor.pigeon.ui.minePage

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.URLConst
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.model.UpdateAppModel
import com.brilalor.pigeon.ui.invite.InviteActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.ui.minePage.user.feedback.FeedbackActivity
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.minePage.user.setting.UserSettingActivity
import com.brilalor.pigeon.utils.update.ApkVersionCodeUtils
import com.brilalor.pigeon.utils.update.AppInnerDownLoder
import com.brilalor.pigeon.utils.update.CheckUpdateUtils

class MinePageAdapter(context: Context?, dataSet: ArrayList<Map<String, *>>) :
    GroupedRecyclerViewAdapter(context) {

    companion object {
        private const val TAG = "MinePageAdapter"
    }

    /**
     * Holds only the builder of the most recently shown update dialog; each dialog method replaces
     * it, and nothing in this adapter reads it back.
     */
    private var updateAppDialog: AlertDialog.Builder? = null
    val dataSet = dataSet;
    /**
     * Kept apart from the base adapter's mContext; the click handlers use it with !!, so a null
     * context makes them throw, while showDownloadSetting uses ?. and then does nothing.
     */
    var context: Context? = context;

    /**
     * Casts the group's "items" entry to a list, so every group map must carry an "items"
     * ArrayList; a missing key or another type throws here and again in onBindChildViewHolder.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return (dataSet[groupPosition]["items"] as ArrayList<*>).size;
    }

    override fun getGroupCount(): Int {
        return dataSet.size
    }

    /**
     * Every group gets a header inflated from a blank section layout with nothing bound to it,
     * while footers are turned off, so the 0 from getFooterLayout goes unused.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.layout_section_null_section_title
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.fragment_mine_page_row_item
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {

    }

    /**
     * Each child is read as a Map<String, String> with the keys title, desc, icon and id; a
     * missing title or desc just sets null text.
     */
    override fun onBindChildViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int,
        childPosition: Int
    ) {
        val iconImageView = holder?.itemView?.findViewById<ImageView>(R.id.iconImageView)
        val itemTitle = holder?.itemView?.findViewById<TextView>(R.id.itemTitle)
        val desc = holder?.itemView?.findViewById<TextView>(R.id.itemDesc)
        val dataXItems = dataSet[groupPosition]["items"] as ArrayList<*>

        itemTitle?.text = ((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<String, String>)["title"]
        desc?.text = ((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<String, String>)["desc"]

        // The icon value is a drawable name resolved at runtime against the package name from
        // GlobalUtil.getAppProcessName, so a renamed or mistyped drawable does not throw:
        // getIdentifier returns 0 and the row shows no icon.
        val packName: String? = GlobalUtil.getAppProcessName(MicroLogicApplication.context);
        val resId: Int = MicroLogicApplication.context.getResources()
            .getIdentifier(((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<String, String>)["icon"], "drawable", packName)
        iconImageView?.setImageResource(resId)

        // The listener captures this bind's groupPosition and childPosition and reads the item's
        // id again on click, so it acts on whatever data sits at those positions at click time.
        holder?.itemView?.setOnClickListener { v ->
            when (((dataSet[groupPosition]["items"] as ArrayList<*>)[childPosition] as Map<String, String>)["id"]) {
                "version" -> {
                    updateAppCheck()
                }
                "yaoqing" -> {
                    // yaoqing, vip and yijian need a logged-in user and otherwise open the login
                    // screen; shezhi and version work without login, and any id not listed only
                    // shows a toast.
                    if(GlobalUtil.LOGGED_IN_USER != null){
                        TCAgent.onEvent(context, "\u6211\u7684-\u9080\u8bf7\u597d\u53cbbutton")
                        InviteActivity.start(context!!)
                    } else {
                        UserLoginActivity.start(context!!)
                    }
                }
                "vip" -> {
                    if (GlobalUtil.LOGGED_IN_USER != null) {
                        VipPageActivity.start(context!!)
                    } else {
                        UserLoginActivity.start(context!!)
                    }
                }
                "shezhi" -> {
                    TCAgent.onEvent(context, "\u6211\u7684-\u8bbe\u7f6ebutton")
                    UserSettingActivity.start(context!!)
                }
                "yijian" -> {
                    if (GlobalUtil.LOGGED_IN_USER != null) {
                        FeedbackActivity.start(
                            context!!,
                            "\u610f\u89c1\u53cd\u9988",
                            URLConst.USER.FEED_BACK
                        );
                        TCAgent.onEvent(context!!, "\u610f\u89c1\u53cd\u9988");
                    } else {
                        UserLoginActivity.start(context!!)
                    }
                }
                else -> {
                    "\u529f\u80fd\u6682\u672a\u5f00\u653e".showToast();
                }

            }
        }

    }

    //    升级App检查
    private fun updateAppCheck() {

        // Sends the current version name, and the version code as a string; the callback builds
        // its dialogs on the base adapter's mContext, not on the nullable context field.
        CheckUpdateUtils.checkUpdate(
            ApkVersionCodeUtils.getVerName(context),
            ApkVersionCodeUtils.getVersionCode(context).toString(),
            context,
            object : CheckUpdateUtils.CheckUpdateCallBack {
                override fun onSuccess(updateAppInfo: UpdateAppModel) {
                    // Example: isForce 1 with empty content falls through to the normal dialog,
                    // which the user can decline; only isForce 1 with non-empty content shows the
                    // forced one.
                    val isForce = updateAppInfo.data.isForce
                    val downUrl = updateAppInfo.data.url
                    val updateInfo = updateAppInfo.data.content

                    val appName = GlobalUtil.getString(R.string.app_name);
                    //如果升级类型为强制更新，并且升级信息不等于空，展示强制更新dialog
                    if (isForce == 1 && !TextUtils.isEmpty(updateInfo)) {
                        forceUpdate(mContext, appName, downUrl, updateInfo)
                    } else {
                        normalUpdate(mContext, appName, downUrl, updateInfo)
                    }
                }

                // Any failure of the check shows the same dialog as having no update, not an error
                // message.
                override fun onError() {
                    noneUpdate(mContext)
                }
            })
    }

    /**
     * 常规更新dialog
     */
    private fun normalUpdate(
        context: Context,
        appName: String,
        downUrl: String,
        updateinfo: String
    ) {

        // Turning off cancel blocks back-press and outside-touch dismissal, but the negative
        // button still closes the dialog, so the user can decline.
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog!!.setTitle(appName + "\u53c8\u66f4\u65b0\u54af\uff01").setMessage(updateinfo)
            .setPositiveButton("\u7acb\u5373\u66f4\u65b0") { _: DialogInterface, _: Int ->
                if (!canDownloadState()) {
                    // When the download provider is disabled, the user is sent to its settings
                    // screen and this click ends without trying any store or download.
                    showDownloadSetting()
                    return@setPositiveButton
                }
                // Stores are checked in a fixed order, and the first installed one gets the app's
                // detail page through launchAppDetail; getAppProcessName is asserted non-null with
                // !!. AppInnerDownLoder fetches downUrl directly only when no listed store is
                // installed.
                if (GlobalUtil.isAvilible(mContext, "com.huawei.appmarket")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.huawei.appmarket"
                    )

                } else if (GlobalUtil.isAvilible(mContext, "com.xiaomi.market")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.xiaomi.market"
                    )

                } else if (GlobalUtil.isAvilible(mContext, "com.oppo.market")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.oppo.market"
                    )

                } else if (GlobalUtil.isAvilible(
                        mContext,
                        "com.tencent.android.qqdownloader"
                    )
                ) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.tencent.android.qqdownloader"
                    )

                } else if (GlobalUtil.isAvilible(mContext, "com.qihoo.appstore")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.qihoo.appstore"
                    )

                } else {
                    AppInnerDownLoder.downLoadApk(mContext, downUrl, appName)
                }
            }.setNegativeButton(
            "\u6682\u4e0d\u66f4\u65b0"
        ) { di: DialogInterface, _: Int -> di.dismiss() }.setCancelable(false)
            .create().show()

    }

    /**
     * 强制的升级dialog
     */
    private fun forceUpdate(
        context: Context,
        appName: String,
        downUrl: String,
        updateinfo: String
    ) {

        // This dialog has no negative button and cannot be cancelled, so the update button is the
        // only action it offers; its store chain checks four packages rather than five.
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog!!.setTitle(appName + "\u53c8\u66f4\u65b0\u54af\uff01")
            .setMessage(updateinfo)
            .setPositiveButton("\u7acb\u5373\u66f4\u65b0") { _: DialogInterface, _: Int ->
                if (!canDownloadState()) {
                    showDownloadSetting()
                    return@setPositiveButton

                }
                if (GlobalUtil.isAvilible(mContext, "com.huawei.appmarket")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.huawei.appmarket"
                    )
                } else if (GlobalUtil.isAvilible(mContext, "com.xiaomi.market")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.xiaomi.market"
                    )
                } else if (GlobalUtil.isAvilible(
                        mContext,
                        "com.tencent.android.qqdownloader"
                    )
                ) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.tencent.android.qqdownloader"
                    )
                } else if (GlobalUtil.isAvilible(mContext, "com.qihoo.appstore")) {
                    GlobalUtil.launchAppDetail(
                        mContext, GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                        "com.qihoo.appstore"
                    )
                } else {
                    AppInnerDownLoder.downLoadApk(
                        mContext,
                        downUrl,
                        appName
                    )
                }
            }.setCancelable(false).create().show()

    }


    private fun noneUpdate(context: Context) {
        // Shows a fixed-text dialog that cannot be cancelled; its single button only dismisses it.
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog!!.setTitle("\u7248\u672c\u66f4\u65b0").setMessage("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\u65e0\u9700\u66f4\u65b0")
            .setPositiveButton("\u786e\u5b9a") { di: DialogInterface, _: Int -> di.dismiss() }
            .setCancelable(false).create().show()
    }

    /**
     * Returns true when the download provider's setting is default or enabled, meaning anything
     * other than the three disabled states. If the lookup throws, for example when that package is
     * absent, it logs the error and returns false, which routes the update click to
     * showDownloadSetting.
     */
    private fun canDownloadState(): Boolean {
        try {
            val state = mContext.packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads")
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun showDownloadSetting() {
        // Targets the app-details settings screen for the download provider package; it is
        // launched only if some activity resolves the intent, so without such a screen the click
        // does nothing.
        val intent: Intent? = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent?.data = Uri.parse("package:" + "com.android.providers.downloads");
        if (intent?.let { intentAvailable(it) } == true) {
            context?.startActivity(intent)
        }

    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is how
     * startActivity resolves an implicit intent, so an empty result means launching would fail.
     */
    private fun intentAvailable(intent: Intent): Boolean {
        val packageManager: PackageManager = mContext.getPackageManager()
        val list =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }


}
