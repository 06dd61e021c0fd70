package com.brilalor.pigeon.event

/**
 * 更换取件码样式
 */
open class ChangePickCodeStyleEvent(
    var activityClass: Class<*>? = null,
    var position: Int
) : MessageEvent()
