/*
 * Describes one coupon as plain fields: text values for amount, category, type, details and limit,
 * a validity range as two Dates, and an integer status code.
 */
package com.brilalor.pigeon.model

import java.util.Date

class CouponModel {
    var amount = ""//金额
    var couponCategory = ""//优惠券类别
    var couponCategoryDetail = ""//优惠券类别详情
    var couponType = ""//优惠券种类
    var couponDetail = ""//优惠券详情
    var couponLimit = ""//优惠券限制
    /**
     * startDate and endDate have no default, so the only constructor must supply both.
     */
    var startDate: Date
    var endDate: Date
    var status = 0//状态4可用状态：1已使用2无效状态3使用中

    constructor(amount: String, couponCategory: String, couponCategoryDetail: String, couponType: String, couponDetail: String, couponLimit: String, startDate: Date, endDate: Date, status: Int) {
        this.amount = amount
        this.couponCategory = couponCategory
        this.couponCategoryDetail = couponCategoryDetail
        this.couponType = couponType
        this.couponDetail = couponDetail
        this.couponLimit = couponLimit
        this.startDate = startDate
        this.endDate = endDate
        this.status = status
    }
}
