package com.brilalor.pigeon.event

/**
 * 短信发送
 */
open class SmsSendEvent(
    var activityClass: Class<*>? = null,
    var tpl: Any,
    var type: Int? = -1,
    var style: Int
) : MessageEvent()
