package com.brilalor.pigeon.event

/**
 * 刷新自定义签名设置
 */
open class RefreshSelfSignatureViewEvent(
    var activityClass: Class<*>? = null
) : MessageEvent()
