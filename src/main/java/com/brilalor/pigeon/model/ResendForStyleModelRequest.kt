/*
 * Plain request carrier whose four values are all required and non-null.
 */
package com.brilalor.pigeon.model

class ResendForStyleModelRequest(
    /// 链接
    var url: String,

    /// 群发项目id
    var notifyItemId: Long,

    //接收手机号码
    var receievePhone: String,

    //发送模式
    var sendWay: Int
)
