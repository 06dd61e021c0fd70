package com.brilalor.pigeon.network.model

/**
 * 充值
 */
class RequestPayModel(
    var dealMoney: String? = "0.0",//交易金额
    var payChannel: Int? = 0,//充值方式
    var couponNo: String? = "",//优惠券编号
) : RequestModel()
