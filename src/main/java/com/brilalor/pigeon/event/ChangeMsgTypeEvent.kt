package com.brilalor.pigeon.event

import com.brilalor.pigeon.model.MsgConfigModel

/**
 * 更换通知类型
 */
open class ChangeMsgTypeEvent(
    var activityClass: Class<*>? = null,
    var config: MsgConfigModel?
) : MessageEvent()
