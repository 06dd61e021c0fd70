package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

/**
 * API基类
 */
open class RequestResultCollectionModel(
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("msg")
    val msg: String? = "",
    @SerializedName("success")
    val success: Boolean = false,
) {
}
