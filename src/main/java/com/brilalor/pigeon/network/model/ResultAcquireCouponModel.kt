package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

/**
 * 领券
 *
 */
data class ResultAcquireCouponModel(
        @SerializedName("data") val data: String?
) : RequestResultModel()
