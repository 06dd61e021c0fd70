/*
 * Wraps a captcha response: a required "data" string and an optional "page" string.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

class CaptchaModel(
    @SerializedName("page")
    val page : String? = "",
    @SerializedName("data")
    val data : String
): RequestResultModel()
