package com.brilalor.pigeon.event

/**
 * 草稿箱实体类
 */
open class SavedMsgEvent(var activityClass: Class<*>? = null,var type: Int? = -1, val savedMsgId: String? = "") : MessageEvent()
