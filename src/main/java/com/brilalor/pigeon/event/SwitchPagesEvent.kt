package com.brilalor.pigeon.event

/**
 * 切换页面
 */
open class SwitchPagesEvent(
    var activityClass: Class<*>? = null
) : MessageEvent()
