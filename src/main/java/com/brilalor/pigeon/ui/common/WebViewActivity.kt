/*
 * start packs a title and URL into the Intent; onCreate reads both back, shows the title and loads
 * the trimmed URL. Main-frame navigation stays in the WebView only on the starting page's host,
 * and other links go to the system. Payment and account events from EventBus close or reload the
 * page.
 */
package com.brilalor.pigeon.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.PayResultEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.ui.base.BaseActivity

/**
 * 网页：标题加 WebView，页面可通过 AndroidJs（"android"）读取用户信息。
 */
class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView

    companion object {
        private const val TITLE = "title"
        private const val URL = "url"

        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<TypefaceTextView>(R.id.tvBarNavTitle).text = intent.getStringExtra(TITLE)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The host comes from the starting URL; the Intent must carry a URL, or the !! throws.
        val host = Uri.parse(intent.getStringExtra(URL)!!.trim()).host
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Subframe loads and links on the same host return false, so the WebView loads
                // them itself.
                if (!request.isForMainFrame || request.url.host == host) return false
                // runCatching drops the error when no app can open the link; returning true still
                // keeps the WebView from loading it.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
                return true
            }
        }
        webView.addJavascriptInterface(AndroidJs(this), "android")
        webView.loadUrl(intent.getStringExtra(URL)!!.trim())
    }

    override fun onBackPressed() {
        // Back walks the page history first and closes the activity only at its start.
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy()
        super.onDestroy()
    }

    /**
     * 支付成功关闭页面，失败或账户变化时刷新页面
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        // The base handler runs first, then this class's own cases.
        super.onMessageEvent(messageEvent)
        if (messageEvent is PayResultEvent && messageEvent.activityClass == WebViewActivity::class.java) {
            if (messageEvent.flag) finish() else webView.reload()
        } else if (messageEvent is ReloadAccountEvent) {
            webView.reload()
        }
    }
}
