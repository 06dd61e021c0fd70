package com.brilalor.pigeon.event

/**
 * 重新加载用户信息
 */
open class ReloadUsrInfoEvent(var activityClass: Class<*>? = null) : MessageEvent()
