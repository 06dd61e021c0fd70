package com.brilalor.pigeon.event

/**
 * 支付结果
 */
open class PayResultEvent(
    var activityClass: Class<*>?,
    var flag: Boolean
) : MessageEvent()
