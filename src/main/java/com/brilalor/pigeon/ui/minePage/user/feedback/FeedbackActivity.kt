/*
 * Shows a feedback web page in a WebView once a VIP check finishes. start() pre-creates a session
 * for the URL and launches the screen; onCreate registers the observer and then calls
 * fetchCheckVIP, and the observer calls setupWebView with an id and a nickname. setupWebView sets
 * up the WebView and either hands it to the Sonic client or POSTs form data to linkUrl. The web
 * and chrome clients keep the progress bar and title in step, and file picks go out through
 * openImageChooserActivity and come back through onActivityResult to the pending upload callback.
 * sonicSession and sonicSessionClient are shared by setupWebView, the page-finished hook and
 * onDestroy.
 */
package com.brilalor.pigeon.ui.minePage.user.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tencent.sonic.sdk.SonicCacheInterceptor
import com.tencent.sonic.sdk.SonicConfig
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig
import com.tencent.sonic.sdk.SonicSessionConnection
import com.tencent.sonic.sdk.SonicSessionConnectionInterceptor
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.extension.preCreateSession
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.vassonic.OfflinePkgSessionConnection
import com.brilalor.pigeon.vassonic.SonicJavaScriptInterface
import com.brilalor.pigeon.vassonic.SonicRuntimeImpl
import com.brilalor.pigeon.vassonic.SonicSessionClientImpl
import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedbackActivity : BaseActivity() {

    // Starts empty, is filled from the intent in setupWebView, and is then overwritten by every
    // onPageStarted, so it holds the URL of the most recent navigation.
    private var linkUrl: String = ""
    // Request code that ties the image chooser result in onActivityResult back to the pending
    // WebView upload callback.
    private val FILE_CHOOSER_RESULT_CODE = 10000

    // Callback that takes a single Uri; onActivityResult answers it only when uploadMessageAboveL
    // is null.
    private var uploadMessage: ValueCallback<Uri>? = null
    // Set by onShowFileChooser and cleared once it has been answered, so that a later chooser
    // request can store a new callback.
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    private var feedBackTitle: String = ""

    private var sonicSession: SonicSession? = null
    private var sonicSessionClient: SonicSessionClientImpl? = null

    // 0 不使用 sonic，2 为离线包模式
    private var mode = 1

    // Lazy, so the ViewModel is first built when observe() reads checkVIPLiveData in onCreate.
    private val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.userAuthViewModelFactory
        ).get(UserAuthViewModel::class.java)
    }

    companion object {
        private const val LINK_URL = "link_url"
        private const val TITLE = "title"


        fun start(context: Context, title: String, url: String) {
            // Creates the session for the URL before the activity is started, so that work can
            // begin during the screen transition.
            url.preCreateSession()
            val intent  = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(LINK_URL, url)
            // setFlags replaces any flags the intent already had with FLAG_ACTIVITY_SINGLE_TOP
            // alone.
            context.startActivity(
                intent
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        // Registers the observer before the fetch starts, so the result is delivered to it.
        observe()
        viewModel.fetchCheckVIP("")
    }

    override fun setupViews() {
        super.setupViews()
    }

    override fun onBackPressed() {
        // Back first steps through the WebView history, and the activity closes only when there is
        // no earlier page.
        if (feed_back_webView.canGoBack()) feed_back_webView.goBack() else finish()
    }

    /**
     * 回收 WebView。
     */
    override fun onDestroy() {
        // The WebView is destroyed first and then the Sonic session; the field is nulled so that
        // later callbacks skip the session.
        feed_back_webView.destroy()
        if (sonicSession != null) {
            sonicSession!!.destroy()
        }
        sonicSession = null
        super.onDestroy()
    }

    /**
     * 配置 WebView 并加载反馈页。
     */
    private fun setupWebView(openid : String, nickname: String) {
        val HOST_URL = "http://www.feedback-host.example"

        // Falls back to HOST_URL or the app name when the launching intent lacks these extras.
        linkUrl = intent.getStringExtra(LINK_URL) ?: HOST_URL
        feedBackTitle =  intent.getStringExtra(TITLE) ?: GlobalUtil.appName
        tvBarNavTitle.text = feedBackTitle
        feed_back_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        feed_back_webView.settings.javaScriptEnabled = true  //js
        feed_back_webView.settings.domStorageEnabled = true
        feed_back_webView.settings.useWideViewPort = true //可任意比例缩放
        feed_back_webView.settings.loadWithOverviewMode = true //seting webview自适应手机屏幕
        feed_back_webView.removeJavascriptInterface("searchBoxJavaBridge_") // 移除系统默认注入的接口

        // The same intent is passed to SonicJavaScriptInterface below, so this load timestamp is
        // readable through that interface.
        intent.putExtra("loadUrlTime", System.currentTimeMillis())

        // Exposed to page scripts under the name "sonic".
        feed_back_webView.addJavascriptInterface(
            SonicJavaScriptInterface(
                sonicSessionClient,
                intent
            ), "sonic"
        )  // 供 sonic.js 调用

        feed_back_webView.webChromeClient = UIWebChromeClient()  //webView初始化
        feed_back_webView.webViewClient = UIWebViewClient()

        // 反馈页所需的用户参数
        val postData =  "nickname=${nickname}&avatar=https://www.feedback-host.example/avatar.png&openid=${openid}"

        // With a Sonic client, loading is left to the client once it is bound and ready. Without
        // one, postData is sent as the body of a POST to linkUrl.
        if (sonicSessionClient != null) {
            sonicSessionClient!!.bindWebView(findViewById<WebView>(R.id.webView))
            sonicSessionClient!!.clientReady()
        } else feed_back_webView.postUrl(linkUrl, postData.toByteArray())

    }

    //必须有这个函数，否则无法选择文件上传
    private fun openImageChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(
            Intent.createChooser(i, "Image Chooser"),
            FILE_CHOOSER_RESULT_CODE
        )
    }

    // 回调5.0以下在这里
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result only when it matches the chooser request and a callback is still
        // waiting.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && (uploadMessage != null || uploadMessageAboveL != null)) {
            // A cancelled pick or a missing intent gives null.
            val result =
                if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            if (uploadMessageAboveL != null) {
                // The newer callback takes precedence, and its URIs are built separately from the
                // raw intent.
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                // Cleared so that the same callback is not answered twice.
                uploadMessage = null
            }
        }
    }

    // 回调5.0以上在这里
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return
        // Starts empty, so a cancelled pick still answers the callback, with a zero-length array.
        var results: Array<Uri> = arrayOf()
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array<Uri>(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                }
                // dataString overrides the clipData result. For example, three clip items plus a
                // dataString give one URI, not three.
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    /**
     * vasSonic 预加载数据
     */
    private fun preloadInitVasSonic() {
        // init 强制硬件加速
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        // 初始化 sonic 引擎
        if (!SonicEngine.isGetInstanceAllowed()) {
            // The engine is created only once per process. Later calls reuse the existing
            // instance.
            SonicEngine.createInstance(SonicRuntimeImpl(application), SonicConfig.Builder().build())
        }

        // Mode 0 keeps the engine but creates no session, so sonicSessionClient stays null and
        // setupWebView POSTs directly.
        if (mode == 0) return

        // 创建 sonic 会话配置
        val sessionConfigBuilder = SonicSessionConfig.Builder()
        sessionConfigBuilder.setSupportLocalServer(true)

        // 如果是离线包的模式，需要在资源拦截时增加来自包的网页资源处理
        if (2 == mode) {
            // In offline-package mode, cached data is skipped and connections come from
            // OfflinePkgSessionConnection.
            sessionConfigBuilder.setCacheInterceptor(object : SonicCacheInterceptor(null) {
                override fun getCacheData(session: SonicSession): String? {
                    return null // offline pkg does not need cache
                }
            })

            sessionConfigBuilder.setConnectionInterceptor(object : SonicSessionConnectionInterceptor {
                override fun getConnection(session: SonicSession, intent: Intent): SonicSessionConnection {
                    return OfflinePkgSessionConnection(this@FeedbackActivity, session, intent)
                }
            })
        }

        // 根据 linkUrl 创建一个新的 sonic 会话。
        sonicSession = SonicEngine.getInstance().createSession(linkUrl, sessionConfigBuilder.build())
        // A client is created and bound only when the session was created. On failure the client
        // stays null and the direct POST path is used.
        if (null != sonicSession) sonicSessionClient = SonicSessionClientImpl().also { sonicSession!!.bindClient(it) } else {
            TAG.logD("${title},${linkUrl}:create sonic session fail!")

        }
    }

    /**
     * 观察 VIP 校验结果并加载反馈页
     */

    private fun observe(){
        // The guard stops a second observer from being added if observe() runs again.
        if (!viewModel.checkVIPLiveData.hasObservers()) {
            viewModel.checkVIPLiveData.observe(this, Observer { result ->
                val checkVIPModel = result.getOrNull()
                if (checkVIPModel == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                } else {
                    val loginModel = checkVIPModel as RequestIsVIPModel
                    // On code "200" the nickname is "游客" plus the characters at indices 7 through
                    // 10 of the phone number; for "10000005678" that gives "游客5678".
                    if (loginModel.code == "200") {
                        setupWebView(loginModel.data.uuid, "游客" + GlobalUtil.LOGGED_IN_USER!!.basic.phone?.substring(7..10))
                    } else {
                        // Any other code still loads the page, with a fixed id and nickname, and
                        // then shows the server message.
                        setupWebView("tucao_123", "游客test")
                        loginModel.msg?.showToast()
                    }
                }
            })
        }
    }

    /**
     * 自己继承，以扩展功能。
     */
    inner class UIWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            TAG.logD("onPageStarted >>> url:${url}")
            // Recording each started URL keeps linkUrl equal to the page currently loading.
            linkUrl = url
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE  //在开始加载网页时显示进度条
        }

        override fun onPageFinished(view: WebView, url: String) {
            TAG.logD("onPageFinished >>> url:${url}")
            super.onPageFinished(view, url)
            // Reports the finished page to the Sonic session client, if a session exists.
            if (sonicSession != null) sonicSession!!.sessionClient?.pageFinish(url) //通知 sonic 会话页面已加载完成
            progressBar.visibility = View.INVISIBLE  //在结束加载网页时隐藏进度条
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            // Loads the link in this same WebView. Returning false also lets the WebView continue
            // the navigation itself.
            view.loadUrl(url)
            return false
        }
    }

    /**
     * 自己继承，以扩展功能。
     */
    inner class UIWebChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            TAG.logD("onReceivedTitle >>> title:${title}")
            // The page title is only a trigger here: the bar always shows feedBackTitle.
            if (title != null) {
                this@FeedbackActivity.title = feedBackTitle
                tvBarNavTitle.text = feedBackTitle
            }
        }

        //>5.0版本调用这个方法
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true promises that the callback will be answered, which
            // onActivityResultAboveL does after the chooser closes.
            uploadMessageAboveL = filePathCallback
            openImageChooserActivity()
            return true
        }
    }

}
