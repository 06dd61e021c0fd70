package com.brilalor.pigeon.event

/**
 * 重发短信
 */
open class ReSendEvent(
    var activityClass: Class<*>?,
    var tpl: Any,
    var type: Int? = -1
) : MessageEvent()
