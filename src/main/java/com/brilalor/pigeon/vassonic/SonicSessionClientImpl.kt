/*
 * Passes Sonic's loadUrl calls on to the bound WebView. Calls made before bindWebView are dropped.
 */
package com.brilalor.pigeon.vassonic

import android.webkit.WebView
import com.tencent.sonic.sdk.SonicSessionClient

/**
 * 由 Sonic 会话驱动的 WebView
 */
class SonicSessionClientImpl : SonicSessionClient() {

    private var webView: WebView? = null

    fun bindWebView(webView: WebView) {
        this.webView = webView
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }
}
