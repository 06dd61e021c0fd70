package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

/**
 * 短信相关请求数据
 */

class RequestMsgModel(
    var msgTpId: Long? = 0L,//模板id
    var signTpId: Long? = 0L,//签名id
    var signTpCont: String? = "",//签名
    var msgTpCont: String? = "",//短信文本内容
    var sendWay: Long? = 1L,//发送方式
    @SerializedName("sendInfoList")
    var sendInfoList: ArrayList<SendInfoList>? = ArrayList()
) : RequestModel() {


    /**
     * 发送短信信息集合
     */
    data class SendInfoList(
        var receievePhone: String? = "",//手机号
        @SerializedName("keyWords")
        var keyWords: KeyWords? = null,//关键字集合
    ) {
        /**
         * 关键字集合
         */
        data class KeyWords(
            @SerializedName("#包裹编号#")
            var itemNum: String?,//包裹编号
            @SerializedName("#取件码#")
            var pickPwd: String?,//取件码
            @SerializedName("#快递员手机号#")
            var phoneNum: String?,//快递员手机号
        )
    }
}
