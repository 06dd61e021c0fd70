/*
 * RequestModel carrying one coupon number that defaults to an empty string.
 */
package com.brilalor.pigeon.network.model

class RequestAcquireCouponModel(
    var couponNo: String? = ""
) : RequestModel()
