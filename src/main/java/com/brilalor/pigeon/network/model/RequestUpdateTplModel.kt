package com.brilalor.pigeon.network.model

/**
 * 修改模板
 */
class RequestUpdateTplModel(
    var id: Long? = 0,
    var name: String? = "",
    var content: String? = "",
    var type: Int? = 0
) : RequestModel()
