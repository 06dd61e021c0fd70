package com.brilalor.pigeon.network.model

/**
 * 预存发送列表的分页参数
 */
class RequestSavedMsgListModel(
    var page: Int = 1,
    var rows: Int = 10
) : RequestModel()
