/*
 * Gson maps a payment response's "data" object to DATA and its nested "extra" object to
 * WxPayModel.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

class PayRequestResultModel(
    @SerializedName("data")
    val result: DATA
) : RequestResultModel() {

    data class DATA(
        var orderNo: String?,
        var url: String,
        @SerializedName("extra") val extra: WxPayModel
    )

    /**
     * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys absent
     * from the JSON keep these defaults.
     */
    data class WxPayModel(
        val returnCode: String? = "",
        val returnMsg: String? = "",
        val appid: String? = "",
        val mchId: String? = "",
        val prepayId: String? = "",
        val nonceStr: String? = "",
        val sign: String? = "",
        val tradeType: String? = "",
        val resultCode: String? = "",
        val errCode: String? = "",
        val errCodeDes: String? = "",
        val timestamp: Long? = 0L
    )
}
