package com.brilalor.pigeon.event

/**
 * 更换签名
 */
open class ChangeSignatureEvent(
    var activityClass: Class<*>? = null
) : MessageEvent()
