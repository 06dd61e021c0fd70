package com.brilalor.pigeon.model

import java.util.Date

/**
 * 系统日志
 */
class LogModel(
    var msg: String?,
    var time: Date
) : Model()
