/*
 * Request body with phoneNum, smsCode and refer, each nullable and empty by default.
 */
package com.brilalor.pigeon.network.model

class RequestUserModel(
    var phoneNum: String? = "",
    var smsCode: String? = "",
    var refer: String? = ""
) : RequestModel()
