package com.brilalor.pigeon.event

/**
 * 更换模板
 */
open class ChangeTplEvent(
    var activityClass: Class<*>? = null
) : MessageEvent()
