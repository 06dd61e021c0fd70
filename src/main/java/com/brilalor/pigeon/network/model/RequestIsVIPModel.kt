/*
 * Holds the membership-status response. Gson maps the JSON "data" object into VipData, which
 * carries the user's id, phone, VIP flag, type and expiry, registration channel, terminal type,
 * account state and token.
 */
package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class RequestIsVIPModel(
        @SerializedName("data")
        val data: VipData
):RequestResultModel() {

    data class VipData(
        val uuid: String,
        /**
         * 用户id
         */
        val userId: Long,
        /**
         * 手机号码
         */
        val phone: String,
        /**
         * 是否为会员
         */
        val isVip: Boolean,
        /**
         * 会员身份
         */
        val vipType: Int,
        /**
         * vip过期时间
         */
        val vipExpireTime: Date,

        /**
         * 注册渠道id
         */
        val registChannelId: Long,

        /**
         * 终端类型
         */
        val terminalType: Int,
        /**
         * 用户状态
         */
        val acctState: Int,
        val token: String
    )
}
