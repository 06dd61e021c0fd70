package com.brilalor.pigeon.event

/**
 * 刷新页面
 */
open class RefreshEvent(
    var activityClass: Class<*>? = null
) : MessageEvent()
