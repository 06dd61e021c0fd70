/*
 * Base activity that screens extend to get shared lifecycle logging, status bar styling and
 * loading and error views. onCreate records the activity in ActivityCollector through a weak
 * reference and registers it on the default EventBus, and onDestroy undoes both. Each
 * setContentView call applies the status bar colour and then runs setupViews, so subclasses can
 * wire views in setupViews knowing the layout is already inflated. showLoadErrorView inflates an
 * error stub once and reuses it, while hideLoadErrorView only hides it.
 */
package com.brilalor.pigeon.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.extension.showDialogShare
import com.brilalor.pigeon.ui.common.TypefaceTextView
import com.brilalor.pigeon.utils.ActivityCollector
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    protected var activity: Activity? = null
    /**
     * Uses the runtime class name, so a SplashActivity instance logs under "SplashActivity", not
     * "BaseActivity".
     */
    protected val TAG: String = this.javaClass.simpleName
    /**
     * True only between onResume and onPause.
     */
    protected var isActive: Boolean = false
    /**
     * A WeakReference does not keep the activity from being garbage-collected once it is
     * destroyed.
     */
    private var activityWR: WeakReference<Activity>? = null
    /**
     * Inflated error layout, kept after the first showLoadErrorView so that later calls reuse it.
     */
    var errView : View ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logD(TAG, "BaseActivity-->onCreate()")
        this.activity = this
        this.activityWR = WeakReference<Activity>(this.activity!!)
        ActivityCollector.pushTask(activityWR)
        // EventBus throws when the same subscriber registers twice, hence the check. Registration
        // also needs at least one @Subscribe method, which onMessageEvent supplies.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        logD(TAG, "BaseActivity-->onSaveInstanceState()")
    }


    protected override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        logD(TAG, "BaseActivity-->onRestoreInstanceState()")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logD(TAG, "BaseActivity-->onNewIntent()")
    }

    override fun onRestart() {
        super.onRestart()
        logD(TAG, "BaseActivity-->onRestart()")
    }

    override fun onStart() {
        super.onStart()
        logD(TAG, "BaseActivity-->onStart()")
    }

    override fun onResume() {
        super.onResume()
        logD(TAG, "BaseActivity-->onResume()")
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        logD(TAG, "BaseActivity-->onPause()")
        isActive = false
    }

    override fun onStop() {
        super.onStop()
        logD(TAG, "BaseActivity-->onStop()")
    }

    override fun onDestroy() {
        super.onDestroy()
        logD(TAG, "BaseActivity-->onDestroy()")
        // Drops the strong self-reference, then removes the collector entry and the bus
        // registration so no more events arrive here.
        this.activity = null
        ActivityCollector.removeTask(activityWR)
        EventBus.getDefault().unregister(this)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // This default styling runs before setupViews, so a subclass that restyles the bar inside
        // setupViews takes effect last.
        setStatusBarBackground(R.color.colorPrimaryDark)
        setupViews()
    }

    override fun setContentView(layoutView: View) {
        super.setContentView(layoutView)
        setStatusBarBackground(R.color.colorPrimaryDark)
        setupViews()
    }

    protected open fun setupViews() {
        // Each lookup returns null when the layout lacks that view, and ?. then skips it. That
        // lets one method serve layouts with or without a title bar.
        findViewById<ImageView>(R.id.tabBarNavigateBefore)?.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.titleBarNavigateBefore)?.setOnClickListener { finish() }
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle)?.isSelected = true
    }


    /**
     * fitsSystemWindows(true) makes the content start below the status bar instead of being drawn
     * under it.
     */
    open fun setStatusBarBackground(statusBarColor: Int) {
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true, 0.2f)// 原理：如果当前设备支持状态栏字体变色
                .statusBarColor(statusBarColor)   // 状态栏颜色，不写默认透明色
                .fitsSystemWindows(true)
                .init()
    }


    open fun setStatusBarVisibility(statusBarColor: Int, value: Boolean) {
        // true hides the navigation bar; false shows the bars again. Each call rebuilds the whole
        // ImmersionBar setup rather than changing only visibility.
        if (value) {
            ImmersionBar.with(this)
                    .autoStatusBarDarkModeEnable(true, 0.2f)// 原理：如果当前设备支持状态栏字体变色
                    .fitsSystemWindows(true)
                    .statusBarColor(statusBarColor)   // 状态栏颜色，不写默认透明色
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init()
        } else {
            ImmersionBar.with(this)
                    .autoStatusBarDarkModeEnable(true, 0.2f)
                    .fitsSystemWindows(true)
                    .statusBarColor(statusBarColor)
                    .hideBar(BarHide.FLAG_SHOW_BAR)// 隐藏状态栏或者导航栏或者两者，不写默认不隐藏
                    .init()
        }
    }

    protected fun showDialogShare(shareContent : String) {
        showDialogShare(this, shareContent)
    }

    /**
     * Only hides the spinner; msg is not used here and is left for overrides.
     */
    open fun loadFailed(msg : String?) {

        findViewById<ProgressBar>(R.id.loading)?.setVisibility(View.GONE)

    }

    fun showLoadErrorView(tip : String, block: (View) -> Unit ) {
        // ViewStub.inflate replaces the stub in the view hierarchy, so this branch is meant for
        // the first call. After it, errView holds the inflated view.
        if(findViewById<ViewStub>(R.id.loadErrorView) != null) {
            errView  = findViewById<ViewStub>(R.id.loadErrorView).inflate()
            errView?.findViewById<TextView>(R.id.tvErr)?.text = tip
            errView?.setVisibility(View.VISIBLE)
        }
        // Runs on every call, so a later tip replaces the earlier text and the click handler is
        // attached again.
        if(errView != null ) {
            errView?.setVisibility(View.VISIBLE)
            errView?.findViewById<TextView>(R.id.tvErr)?.text = tip

            // The tapped view is passed straight to the caller's block.
            errView?.findViewById<View>(R.id.loadErrorkRootView)?.setOnClickListener { if (it != null) block(it) }
            errView?.findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.ic_load_page_err)
        }
    }
    protected fun hideLoadErrorView() {
        // Hides the view without removing it, so the next showLoadErrorView reuses the same view.
        errView?.setVisibility(View.GONE)
    }

    /**
     * 订阅方法，当接收到消息时，会调用该方法
     * @param messageEvent
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
    }

}
