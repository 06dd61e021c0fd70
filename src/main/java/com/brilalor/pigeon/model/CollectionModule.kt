/*
 * Holds the notification-query response that Gson builds from JSON: the "data" object becomes a
 * NotifiItemVo with summary counts and a list of per-parcel CollectionItemData rows, and "page"
 * carries paging info. The outer class extends RequestResultCollectionModel, and its constructor
 * sets both fields directly, so code can build the same shape without parsing.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class CollectionModule : RequestResultCollectionModel {
    /**
     * itemData must be non-null when built in Kotlin, while page may be null when there is no
     * paging.
     */
    constructor(itemData: NotifiItemVo, page: Page?) : super(){
        this.itemData = itemData
        this.page = page
    }
    @SerializedName("data")
    var itemData: NotifiItemVo      // 点击查询后的接口数据[列表页、弹框页]
    @SerializedName("page")
    var page: Page? = null  // 分页信息

    /**
     * The counts are nullable, so callers must handle null rather than assume zero.
     */
    data class NotifiItemVo(
        @SerializedName("allNum")
        var allNum: Int?,      // 总数量
        @SerializedName("unPickNum")
        var unPickNum: Int?,   //	未揽收数
        @SerializedName("pickNum")
        var pickNum: Int?,     //	已揽收数
        @SerializedName("notifyFailNum")
        var notifyFailNum: Int?,   //	通知失败数
        @SerializedName("notifyItemSubVoList")
        var notifyItemSubVoList: ArrayList<CollectionItemData>
    )

    /**
     * As a data class, equals and hashCode cover every constructor property, including the mutable
     * isCheck flag, so changing any field changes equality and the hash of an instance already
     * stored in a hash set or map.
     */
    data class CollectionItemData(
        @SerializedName("phone")
        var phone: String?,        //	收件人手机号
        @SerializedName("acqCode")
        var acqCode: String?,      //	取件码
        @SerializedName("packNo")
        var packNo: String,       //	包裹单号
        @SerializedName("smsState")
        var smsState: Int?,    // 短信状态
        @SerializedName("callState")
        var callState: Int?,    // 呼叫状态
        @SerializedName("templateName")
        var templateName: String?,     //	签名模板名称
        @SerializedName("evidence")
        var evidence: String?,     //	自定义短信词
        @SerializedName("pickTime")
        var pickTime: String?,     //	揽收时间
        @SerializedName("state")
        var state: Int?,   // 包裹状态   0 未揽收，1 已揽收
        @SerializedName("sendTime")
        var sendTime: String?,        //	通知时间
        @SerializedName("notifyItemId")
        var notifyItemId: Long?,      //	通知id
        @SerializedName("content")
        var content: String?,         //	短信内容
        @SerializedName("isCheck")
        var isCheck: Boolean = false,
        @SerializedName("signTpCont")
        var signTpCont: String?,    //	签名模板内容
        @SerializedName("signTpId")
        var signTpId: Int?,      //	签名模板编号
        @SerializedName("msgTpCont")
        var msgTpCont: String?,    //	短信模板内容
        @SerializedName("msgTpId")
        var msgTpId: Int?,      //	短信模板编号
        @SerializedName("costNum")
        var costNum: Int?      // 消耗条数
    )
}
