package com.brilalor.pigeon.event

/**
 * 刷新邮件管理
 */
open class RefreshRecordEvent(
    var activityClass: Class<*>? = null,
    var failedNum: Int?,
    var successNum:Int?
) : MessageEvent()
