/*
 * RequestModel with an Int amount defaulting to 0 and a coupon number defaulting to empty.
 */
package com.brilalor.pigeon.network.model

class RequestChargePreviewModel(
    var amount: Int? = 0,
    var couponNo:String? = ""
) : RequestModel()
