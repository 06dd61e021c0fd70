package com.brilalor.pigeon.event

/**
 * 不使用优惠券
 */
class NoChoiceCouponEvent : MessageEvent()
