package com.brilalor.pigeon.event

/**
 * 领取会员券前检查会员
 */
open class CouponShowCheckVipViewEvent(
    var activityClass: Class<*>?,
    var type: Int
) : MessageEvent()
