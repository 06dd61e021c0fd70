/*
 * Holds an API result as Gson reads it: code, msg and success as strings, with nested serviceCode
 * and bizCode objects that default to empty instances.
 */
package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

/**
 * API基类
 */
open class RequestResultModel(
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("msg")
    val msg: String? = "",
    @SerializedName("success")
    val success: String? = "",
    @SerializedName("serviceCode")
    val serviceCode: ServiceCode? = ServiceCode(),
    @SerializedName("bizCode")
    val bizCode: BizCode? = BizCode(),
) {
    /**
     * Service-level outcome; its status is a number, unlike the string codes.
     */
    data class ServiceCode(
        val code: String? = "",
        val status: Int? = 0,
        val desc: String? = "",
    )

    /**
     * Business-level outcome: a code and its description.
     */
    data class BizCode(
        val code: String? = "",
        val desc: String? = "",
    )
}
