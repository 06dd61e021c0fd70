package com.brilalor.pigeon.network.model

/**
 * 查询短信统计
 */
class RequestMsgStatiscModel(
    var begin: String? = "",//开始时间
    var end: String? = "",//结束时间
    var current: Int? = 0,//当前页
    var type: String? = "",//类型
) : RequestModel()
