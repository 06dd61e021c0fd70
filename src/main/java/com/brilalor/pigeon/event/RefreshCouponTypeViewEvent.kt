package com.brilalor.pigeon.event

/**
 * 使用优惠券
 */
open class RefreshCouponTypeViewEvent(
    var activityClass: Class<*>?,
    var couponNo: String,
    var type: Int
) : MessageEvent()
