package com.brilalor.pigeon.event

/**
 * 刷新短信预览/发送界面
 */
open class RefreshSendMessageViewEvent(var activityClass: Class<*>? = null,var hideType:Boolean = false) : MessageEvent()
