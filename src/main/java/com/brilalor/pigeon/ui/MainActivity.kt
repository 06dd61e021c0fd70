/*
 * Hosts a four-tab bottom navigation whose pages are fragments in one container, kept alive with
 * hide and show rather than being replaced. A tab tap runs the click listener, which may post
 * EventBus events, then calls notificationUiRefresh and setTabSelection. The selected index lives
 * in currentSelectTab, which is saved and restored with the instance state, while the fragment
 * fields are looked up again by tag after recreation. At creation it also asks for an update check
 * and shows a normal or forced update dialog, and setupViews enqueues and observes a one-off
 * background work request.
 */
package com.brilalor.pigeon.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.gyf.immersionbar.ImmersionBar
import com.brilalor.pigeon.MicroLogicApplication
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.CollectionChildInitEvent
import com.brilalor.pigeon.event.CollectionNoficationInit
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.RefreshEvent
import com.brilalor.pigeon.event.ReloadUsrInfoEvent
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.network.model.UpdateAppModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.collectionPage.CollectionPageFragment
import com.brilalor.pigeon.ui.mainPage.MainPageFragment
import com.brilalor.pigeon.ui.minePage.MinePageFragment
import com.brilalor.pigeon.ui.minePage.user.login.UserLoginActivity
import com.brilalor.pigeon.ui.tutorialPage.TutorialPageFragment
import com.brilalor.pigeon.utils.DialogAppraiseTipsWorker
import com.brilalor.pigeon.utils.update.ApkVersionCodeUtils
import com.brilalor.pigeon.utils.update.AppInnerDownLoder
import com.brilalor.pigeon.utils.update.CheckUpdateUtils

import org.greenrobot.eventbus.EventBus

/**
 * Tab order is fixed: 0 is home, 1 is collection, 2 is tutorial and 3 is mine. The click listener,
 * setTabSelection and notificationUiRefresh all rely on this same mapping.
 */
class MainActivity : BaseActivity() {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press always counts as more than 2000 ms after the previous one.
     */
    private var backPressTime: Long = 0

    /**
     * 记录默认选中tab
     */
    private var currentSelectTab = 0

    /**
     * 主页面
     */
    val MAINPAGEFRAGMENT_TAG = "MAINPAGEFRAGMENT_TAG"
    /**
     * Stays null until the tab is first shown or the fragment is found again by its tag. After
     * that it is reused, so a fragment is added at most once per activity instance.
     */
    private var mainPageFragment: MainPageFragment? = null

    /**
     * 教程页面
     */
    val TUTORIALPAGEFRAGMENT_TAG = "TUTORIALPAGEFRAGMENT_TAG"
    private var tutorialPageFragment: TutorialPageFragment? = null

    /**
     * 我的页面
     */
    val MINEPAGEFRAGMENT_TAG = "MINEPAGEFRAGMENT_TAG"
    private var minePageFragment: MinePageFragment? = null

    /**
     * 收藏页面
     */
    val COLLECTIONFRAGMENT_TAG = "COLLECTIONFRAGMENT_TAG"
    private var collectionPageFragment: CollectionPageFragment? = null

    /**
     * Resolved on first use, so supportFragmentManager is read only after the activity exists.
     */
    private val fragmentManager: FragmentManager by lazy { supportFragmentManager }

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP makes the system reuse an existing instance at the top of the
         * task instead of stacking a second MainActivity.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    MainActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager restores the fragments it already held. Re-binding
        // them by tag stops setTabSelection from treating the fields as null and adding a second
        // copy on top of each restored page.
        savedInstanceState?.apply {
            //修复fragment重叠问题
            mainPageFragment = fragmentManager.findFragmentByTag(MAINPAGEFRAGMENT_TAG) as MainPageFragment?
            tutorialPageFragment = fragmentManager.findFragmentByTag(TUTORIALPAGEFRAGMENT_TAG) as TutorialPageFragment?
            minePageFragment = fragmentManager.findFragmentByTag(MINEPAGEFRAGMENT_TAG) as MinePageFragment?
            collectionPageFragment = fragmentManager.findFragmentByTag(COLLECTIONFRAGMENT_TAG) as CollectionPageFragment?
        }
        setContentView(R.layout.activity_main)

        // Runs on every onCreate, including recreation after a configuration change, so the update
        // check can fire more than once per session.
        updateAppCheck()

    }

    /**
     * Makes the collection tab's icon, title and button visible.
     */
    private fun showNvationBarCollection() {
        val tabIcon = findViewById<ImageView>(R.id.collectionPageIcon)
        val selectTabText = findViewById<TextView>(R.id.collectionPageTitle)
        val selectTabImg = findViewById<ImageView>(R.id.collectionBtnPage)

        selectTabText.visibility = View.VISIBLE
        selectTabImg.visibility = View.VISIBLE
        selectTabImg.visibility = View.VISIBLE
        tabIcon.visibility = View.VISIBLE
    }

    /**
     * Only the tab index is stored here. The fragments themselves are restored by the
     * FragmentManager and found again in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putInt("currentSelectTab", currentSelectTab)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.run {
            // here we get the saved variable and put it back into active variable (the index)
            currentSelectTab = getInt("currentSelectTab")
        }
    }

    /**
     * Starts the appraise-work observer, colours the status bar, sends all four tab buttons to one
     * listener and then shows whichever tab currentSelectTab holds.
     */
    override fun setupViews() {
        observe()
        ImmersionBar.with(this)
            .statusBarColor(R.color.default_bg_color)
            .init()
        val tabs = arrayOf(
            findViewById<ImageView>(R.id.homeBtnPage),
            findViewById<ImageView>(R.id.collectionBtnPage),
            findViewById<ImageView>(R.id.tutorialBtnPage),
            findViewById<ImageView>(R.id.mineBtnPage)
        )
        // Inside the lambda, this is the clicked view, and it is matched against each tab button
        // looked up by id.
        setOnClickListener(*tabs) {
            when (this) {
                (this@MainActivity.findViewById<ImageView>(R.id.homeBtnPage)) -> {
                    currentSelectTab = 0
                    if (GlobalUtil.LOGGED_IN_USER != null) {
                        // The user-info reload is only requested when someone is logged in.
                        EventBus.getDefault().post(ReloadUsrInfoEvent(MainPageFragment::class.java))
                    }
                }

                (this@MainActivity.findViewById<ImageView>(R.id.collectionBtnPage)) -> {
                    // The collection tab needs a logged-in user. Without one, the login screen
                    // opens and the rest of the tap is skipped, so the previous tab stays
                    // selected.
                    if (GlobalUtil.LOGGED_IN_USER != null) {
                        // With an empty or null COLLECTION_TIME_STYLE, CollectionNoficationInit(2)
                        // is only posted if the collection fragment already exists. Otherwise
                        // CollectionChildInitEvent is posted whatever the fragment's state.
                        if (TextUtils.isEmpty(GlobalUtil.COLLECTION_TIME_STYLE)) {
                            if (collectionPageFragment != null) {
                                EventBus.getDefault().post(CollectionNoficationInit(2))
                            }
                        } else {
                            EventBus.getDefault().post(CollectionChildInitEvent())
                        }
                        currentSelectTab = 1
                    } else {
                        UserLoginActivity.start(this@MainActivity)
                        return@setOnClickListener
                    }
                }
                (this@MainActivity.findViewById<ImageView>(R.id.tutorialBtnPage)) -> currentSelectTab = 2
                (this@MainActivity.findViewById<ImageView>(R.id.mineBtnPage)) -> currentSelectTab = 3
            }
            // This must run before setTabSelection because it reads the selection left from the
            // previous tap. Example: while on home, tapping home finds homePageIcon already
            // selected and posts a RefreshEvent for MainPageFragment. Tapping mine from home finds
            // minePageIcon unselected, so no event is sent and the tab just switches.
            notificationUiRefresh(currentSelectTab)
            setTabSelection(currentSelectTab)
        }
        // Applies the initial or restored tab without going through the click path, so no refresh
        // or reload events are posted here.
        setTabSelection(currentSelectTab)
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
    }

    override fun onBackPressed() {
        // The transactions in setTabSelection never call addToBackStack, so switching tabs adds
        // nothing to the back stack. Only entries added elsewhere are popped here before the exit
        // logic runs.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            processBackPressed()
        }
    }

    private fun processBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Two presses within 2000 ms exit. Example: a press at 10000 shows the toast and stores
        // 10000. A press at 11500 gives a gap of 1500, which is not more than 2000, so the
        // activity finishes. A press at 12500 instead gives 2500, so the toast shows again and the
        // stored time moves to 12500.
        if (currentTimeMillis - backPressTime > 2000) {
            // The press_again_to_exit resource is used as a format string with the app name filled
            // in.
            String.format(
                GlobalUtil.getString(R.string.press_again_to_exit),
                GlobalUtil.appName
            ).showToast()
            backPressTime = currentTimeMillis
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Everything happens in one transaction: first every known fragment is hidden, then the chosen
     * one is added or shown. An index outside 0 to 3 leaves every tab unselected and every
     * fragment hidden, and still commits.
     */
    private fun setTabSelection(index: Int) {
        clearAllSelected()
        val transaction = fragmentManager.beginTransaction()
        hideFragments(transaction)
        when (index) {
            // Home and mine use default_bg_color for the status bar, while collection and tutorial
            // use white.
            0 -> {
                // The title, button and icon are all marked selected. notificationUiRefresh later
                // reads the icon's state to detect a re-tap.
                findViewById<TextView>(R.id.homePageTitle).isSelected = true
                findViewById<ImageView>(R.id.homeBtnPage).isSelected = true
                findViewById<ImageView>(R.id.homePageIcon).isSelected = true
                if (mainPageFragment == null) { // 如果Fragment为空，则创建一个并添加到界面上
                    mainPageFragment = MainPageFragment.newInstance()
                    transaction.add(
                        R.id.homeActivityFragContainer,
                        mainPageFragment!!, MAINPAGEFRAGMENT_TAG
                    )
                } else { // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(mainPageFragment!!)
                }
                //状态栏
                setStatusBarBackground(R.color.default_bg_color)
            }
            1 -> {
                findViewById<TextView>(R.id.collectionPageTitle).isSelected = true
                findViewById<ImageView>(R.id.collectionBtnPage).isSelected = true
                findViewById<ImageView>(R.id.collectionPageIcon).isSelected = true
                if (collectionPageFragment == null) { // 如果Fragment为空，则创建一个并添加到界面上
                    collectionPageFragment = CollectionPageFragment.newInstance()
                    transaction.add(
                        R.id.homeActivityFragContainer,
                        collectionPageFragment!!, COLLECTIONFRAGMENT_TAG
                    )
                } else { // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(collectionPageFragment!!)
                }
                //状态栏
                setStatusBarBackground(R.color.white)
            }
            2 -> {
                findViewById<TextView>(R.id.tutorialPageTitle).isSelected = true
                findViewById<ImageView>(R.id.tutorialBtnPage).isSelected = true
                findViewById<ImageView>(R.id.tutorialPageIcon).isSelected = true
                if (tutorialPageFragment == null) { // 如果Fragment为空，则创建一个并添加到界面上
                    tutorialPageFragment = TutorialPageFragment.newInstance()
                    transaction.add(
                        R.id.homeActivityFragContainer,
                        tutorialPageFragment!!, TUTORIALPAGEFRAGMENT_TAG
                    )
                } else { // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(tutorialPageFragment!!)
                }
                //状态栏
                setStatusBarBackground(R.color.white)
            }
            3 -> {
                findViewById<TextView>(R.id.minePageTitle).isSelected = true
                findViewById<ImageView>(R.id.mineBtnPage).isSelected = true
                findViewById<ImageView>(R.id.minePageIcon).isSelected = true
                if (minePageFragment == null) { // 如果Fragment为空，则创建一个并添加到界面上
                    minePageFragment = MinePageFragment.newInstance()
                    transaction.add(
                        R.id.homeActivityFragContainer,
                        minePageFragment!!, MINEPAGEFRAGMENT_TAG
                    )
                } else { // 如果Fragment不为空，则直接将它显示出来
                    transaction.show(minePageFragment!!)
                }
                //状态栏
                setStatusBarBackground(R.color.default_bg_color)
            }
        }
        // commitAllowingStateLoss does not throw if it runs after onSaveInstanceState. If the
        // activity is later restored, the effect of this transaction may be lost, and the restored
        // tab index then re-applies the selection.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hiding happens on the caller's transaction, so the show or add queued after it wins and only
     * the chosen page ends up visible.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (mainPageFragment != null) {
            transaction.hide(mainPageFragment!!)
        }
        if (minePageFragment != null) {
            transaction.hide(minePageFragment!!)
        }
        if (tutorialPageFragment != null) {
            transaction.hide(tutorialPageFragment!!)
        }
        if (collectionPageFragment != null) {
            transaction.hide(collectionPageFragment!!)
        }
    }

    /**
     * Resets all twelve views, three for each tab, so exactly one tab's views are selected once
     * setTabSelection finishes.
     */
    private fun clearAllSelected() {
        findViewById<ImageView>(R.id.homeBtnPage).isSelected = false
        findViewById<TextView>(R.id.homePageTitle).isSelected = false
        findViewById<ImageView>(R.id.homePageIcon).isSelected = false

        findViewById<ImageView>(R.id.tutorialBtnPage).isSelected = false
        findViewById<ImageView>(R.id.tutorialPageIcon).isSelected = false
        findViewById<TextView>(R.id.tutorialPageTitle).isSelected = false

        findViewById<ImageView>(R.id.mineBtnPage).isSelected = false
        findViewById<TextView>(R.id.minePageTitle).isSelected = false
        findViewById<ImageView>(R.id.minePageIcon).isSelected = false

        findViewById<ImageView>(R.id.collectionBtnPage).isSelected = false
        findViewById<ImageView>(R.id.collectionPageIcon).isSelected = false
        findViewById<TextView>(R.id.collectionPageTitle).isSelected = false

    }

    //点击tab刷新对应的页面
    private fun notificationUiRefresh(selectionIndex: Int) {
        // Only each tab's icon is checked, because setTabSelection always selects it together with
        // the title and button.
        when (selectionIndex) {
            0 -> {
                if (findViewById<ImageView>(R.id.homePageIcon).isSelected) {
                    EventBus.getDefault().post(RefreshEvent(MainPageFragment::class.java))
                }
            }

            1 -> {
                if (findViewById<ImageView>(R.id.collectionPageIcon).isSelected) {
                    EventBus.getDefault().post(RefreshEvent(CollectionPageFragment::class.java))
                }
            }

            2 -> {
                if (findViewById<ImageView>(R.id.tutorialPageIcon).isSelected) {
                    EventBus.getDefault().post(RefreshEvent(TutorialPageFragment::class.java))
                }
            }

            3 -> {
                if (findViewById<ImageView>(R.id.minePageIcon).isSelected) {
                    EventBus.getDefault().post(RefreshEvent(MinePageFragment::class.java))
                }
            }
        }
    }

    /**
     * 观察评价弹窗任务的状态
     */
    private fun observe() {
        // With ExistingWorkPolicy.KEEP, while unfinished work already exists under this class-name
        // key, this new enqueue is ignored. That makes repeated calls from setupViews harmless.
        // The same request object, and therefore the same id, is used every time.
        WorkManager.getInstance(this).enqueueUniqueWork(
            DialogAppraiseTipsWorker::class.java.name, ExistingWorkPolicy.KEEP, DialogAppraiseTipsWorker.showDialogWorkRequest
        )
        // The LiveData is bound to this activity's lifecycle, so updates stop when it is
        // destroyed.
        WorkManager.getInstance(this)
            .getWorkInfoByIdLiveData(DialogAppraiseTipsWorker.showDialogWorkRequest.id)
            .observe(this, Observer<WorkInfo?> { workInfo ->
                if (workInfo == null) return@Observer
                logD(TAG, "observe: workInfo.state = ${workInfo.state}")
                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    // cancelAllWork cancels every work request this app has enqueued in
                    // WorkManager, not just the appraise work.
                    WorkManager.getInstance(this).cancelAllWork()
                } else if (workInfo.state == WorkInfo.State.RUNNING) {
                    isActive
                }
            })
    }


    /******************************************************************************************************************
     * 版本更新
     */

    /***
     * 更新弹窗
     */
    private var updateAppDialog: AlertDialog.Builder? = null

    /**
     * The current version name, and the version code as a string, are passed to the checker. Its
     * onSuccess callback picks the forced or the normal dialog.
     */
    private fun updateAppCheck() {
        CheckUpdateUtils.checkUpdate(
            ApkVersionCodeUtils.getVerName(this),
            ApkVersionCodeUtils.getVersionCode(this).toString(),
            this,
            object : CheckUpdateUtils.CheckUpdateCallBack {
                override fun onSuccess(updateAppInfo: UpdateAppModel) {
                    val isForce = updateAppInfo.data.isForce
                    val url = updateAppInfo.data.url
                    val content = updateAppInfo.data.content
                    val appName = getString(R.string.app_name)
                    // A forced dialog needs both isForce equal to 1 and non-empty content. For
                    // example, isForce 1 with empty content falls through to the dismissable
                    // normal dialog.
                    if (isForce == 1 && !content.isNullOrEmpty()) {
                        forceUpdate(this@MainActivity, appName, url, content)
                    } else {
                        normalUpdate(this@MainActivity, appName, url, content)
                    }
                }

                // When the check fails, no dialog is shown.
                override fun onError() {

                }
            })
    }

    /**
     * Builds a new dialog each call and stores the builder in updateAppDialog. The positive button
     * first requires the system download manager to be enabled. It then opens this app's detail
     * page in the first of four store packages found installed, and otherwise downloads the APK in
     * the app from downUrl.
     */
    private fun normalUpdate(context: Context, appName: String, downUrl: String, content: String) {
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog!!.setTitle(appName + "又更新咯！")
        updateAppDialog!!.setMessage(content) // 更新日志
        updateAppDialog!!.setPositiveButton("立即更新") { dialog, which ->
            if (!canDownloadState()) {
                showDownloadSetting()
                return@setPositiveButton
            }
            // 判断本地是否有应用商店，如果有就从应用商店下载，没有就应用内下载
            if (GlobalUtil.isAvilible(this@MainActivity, "com.huawei.appmarket")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.huawei.appmarket"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.xiaomi.market")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.xiaomi.market"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.tencent.android.qqdownloader")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.tencent.android.qqdownloader"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.qihoo.appstore")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.qihoo.appstore"
                )
            } else {
                // The fallback used when none of the four stores is installed.
                AppInnerDownLoder.downLoadApk(this@MainActivity, downUrl, appName);
            }
        }
        // Only the normal dialog offers a way to decline. The forced dialog below has no negative
        // button.
        updateAppDialog!!.setNegativeButton("暂不更新") { dialog, which -> dialog.dismiss() }
        // The back key and outside touches do not dismiss the dialog, so one of its buttons must
        // be used.
        updateAppDialog!!.setCancelable(false)
        updateAppDialog!!.create().show()
    }

    /**
     * Same flow as normalUpdate, but with a single button and no cancel, so the user cannot
     * continue without acting on the update prompt.
     */
    private fun forceUpdate(context: Context, appName: String, downUrl: String, content: String) {
        updateAppDialog = AlertDialog.Builder(context)
        updateAppDialog!!.setTitle(appName + "又更新咯！")
        updateAppDialog!!.setMessage(content) // 更新日志
        updateAppDialog!!.setPositiveButton("立即更新") { dialog, which ->
            if (!canDownloadState()) {
                showDownloadSetting()
                // Tapping a dialog button dismisses the dialog. Calling show on the builder
                // creates and shows a fresh one, so the prompt stays up after the download
                // settings screen opens. On the store and in-app download paths, nothing is
                // re-shown.
                updateAppDialog!!.show()
                return@setPositiveButton
            }
            // 判断本地是否有应用商店，如果有就从应用商店下载，没有就应用内下载
            if (GlobalUtil.isAvilible(this@MainActivity, "com.huawei.appmarket")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.huawei.appmarket"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.xiaomi.market")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.xiaomi.market"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.tencent.android.qqdownloader")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.tencent.android.qqdownloader"
                )
            } else if (GlobalUtil.isAvilible(this@MainActivity, "com.qihoo.appstore")) {
                GlobalUtil.launchAppDetail(
                    this@MainActivity,
                    GlobalUtil.getAppProcessName(MicroLogicApplication.context)!!,
                    "com.qihoo.appstore"
                )
            } else {
                AppInnerDownLoder.downLoadApk(this@MainActivity, downUrl, appName)
            }
        }

        updateAppDialog!!.setCancelable(false)
        updateAppDialog!!.create().show()
    }

    /**
     * 判断是否有下载管理器下载应用
     *
     * @return
     */
    private fun canDownloadState(): Boolean {
        // Returns false when the download provider is in any of the three disabled states. It also
        // returns false on any exception, such as when that package does not exist. Every other
        // state, including the default one, counts as usable.
        try {
            val state =
                packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            ) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Opens the system app-details settings screen for the download provider so the user can
     * re-enable it. The action set on the intent replaces ACTION_VIEW.
     */
    private fun showDownloadSetting() {
        val packageNames = "com.android.providers.downloads"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.parse("package:$packageNames")
        // Starting only when an activity resolves avoids ActivityNotFoundException on devices
        // without this settings screen. In that case the tap simply does nothing.
        if (intentAvailable(intent))
            startActivity(intent)
    }

    /**
     * 判断是否有满足该隐式意图的app
     *
     * @param intent
     * @return
     */
    private fun intentAvailable(intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which is
        // what startActivity needs for an implicit intent. One match is enough to return true.
        val packageManager = packageManager
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

}
