package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

/**
 * @Description 充电优惠预览
 */
data class ResultChargePreviewModel (
        @SerializedName("data")
        val data: Preview
) : RequestResultModel() {

    /**
     * Only usableCouponNum and the two tip switches have defaults. existUsableCoupon is nullable,
     * so readers must handle null apart from 0 (none) and 1 (exists).
     */
    data class Preview(
            val estimatedNum: Int,    //预估度数
            val estimatedPrice: String, //预估价格
            val chargeAmt: Int,   //电费
            val payAmt: Int,  //支付金额
            val realDiscount: Int,  //优惠
            val existUsableCoupon: Int?, // 是否存在可用券：0:不存在| 1:存在
            val usableCouponNum: Int=0, //可以用券数量
            val chargeCouponTipsSwitch: Boolean=false, //开始充电的提示语开关：false 隐藏 | true 显示
            val chargeCouponTips: String, //开始充电的提示语
            val paymentCouponTipsSwitch: Boolean=false, //结算的提示语开关：false 隐藏 | true 显示
            val paymentCouponTips: String //结算的提示语
    )

}
