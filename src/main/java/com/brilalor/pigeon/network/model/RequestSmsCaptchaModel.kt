/*
 * Request body carrying mobile and picCaptcha, both nullable and empty by default.
 */
package com.brilalor.pigeon.network.model

class RequestSmsCaptchaModel(
    var mobile: String? = "",
    var picCaptcha: String? = ""
) : RequestModel()
