package com.brilalor.pigeon.network.model

/**
 * 创建模板或签名，type 0 为短信模板，1 为签名
 */
class RequestCSTplModel(
    var name: String? = "",
    var content: String? = "",
    var type: Int? = 0
) : RequestModel()
