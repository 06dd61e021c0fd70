package com.brilalor.pigeon.event

/**
 * 领取优惠券
 */
open class RefreshCouponShowViewEvent(
    var activityClass: Class<*>?,
    var couponNo: String,
    var type: Int
) : MessageEvent()
