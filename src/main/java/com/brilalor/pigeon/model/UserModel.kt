/*
 * Holds one user's data as two nested records: a required basic profile and an account snapshot
 * that may be absent.
 */
package com.brilalor.pigeon.model

/**
 * Both properties are var, so callers can replace either record later; account may be null, BASIC
 * must be given userId because it alone has no default, and ACCOUNT keeps amounts and counts as
 * strings.
 */
class UserModel(var basic: BASIC, var account: ACCOUNT?) : Model() {

    //用户基础信息
    data class BASIC(
        var name: String? = "",  //用户名称（帐号名称）
        var idNum: String? = "", //用户身份证号
        var compName: String? = "", //用户代理商
        var districtName: String? = "",
        var token: String? = "",
        var phone: String? = "",
        var curNo: String? = "",  //用户id
        var uuid: String? = "",
        var userId: Int?
    )

    //用户当前账户
    data class ACCOUNT(
        var total: String? = "",   //金额(单位：分）当前余额
        var balance: String? = "", //当前可提现/发码金额
        var canUse: String? = "0.00",  //当前可提现金额
        var canUseNum: String? = "0",  //当前可提现发码数
        var freeze: String? = "",   //当前冻结金额
        var freeNum: String? = "",  //当前冻结发码数
        val isVip : Int? = 0,
        val vipExpireDate : String? = "",
        val sendToday : Int? = 0 ,

        var preSendState :Boolean?=false,  // 是否有无法完成的未提提交
        var sendFailState :Boolean?=false,  // 是否有失败的提交
    )
}
