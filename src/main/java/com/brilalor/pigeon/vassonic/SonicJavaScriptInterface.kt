/*
 * Gives page script the launching intent's loadUrlTime extra as JSON, such as {"loadUrlTime":-1}
 * when the extra is absent. @JavascriptInterface is what lets script call the method.
 */
package com.brilalor.pigeon.vassonic

import android.content.Intent
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * 供 sonic.js 调用：页面加载的起始时间
 */
class SonicJavaScriptInterface(private val client: SonicSessionClientImpl?, private val intent: Intent) {

    @JavascriptInterface
    fun getPerformance(): String =
        JSONObject().put("loadUrlTime", intent.getLongExtra("loadUrlTime", -1)).toString()
}
