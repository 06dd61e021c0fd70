package com.brilalor.pigeon.event

/**
 * 模板更新
 */
open class UpdateTplEvent(var activityClass: Class<*>? = null) : MessageEvent()
