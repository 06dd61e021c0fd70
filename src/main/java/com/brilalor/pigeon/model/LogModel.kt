package com.brilalor.pigeon.model

import java.util.Date

/**
 * 系统日志：一次请求及其应答
 */
class LogModel(
    var msg: String?,
    var time: Date,
    var url: String?,
    var method: String?,
    var header: String?,
    var authToken: String?,
    var body: String?,
    var response: String?
) : Model()
