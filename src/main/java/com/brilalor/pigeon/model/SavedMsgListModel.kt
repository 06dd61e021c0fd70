/*
 * Paged response whose "data" array maps to SavedMsgList entries.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

/**
 * 描述:参数model层
 */
class SavedMsgListModel(
    @SerializedName("data")
    val data: ArrayList<SavedMsgList>?,

    @SerializedName("page")
    var page: Page
) : RequestResultModel() {

    /**
     * One saved group summary, where every property is non-null and has no default, unlike
     * SavedMsg.
     */
    data class SavedMsgList(
        val id: String,
        val groupDesc: String,
        val phoneCnt: Int,
        val sendWay: Int,
        val createTime: String,
        val tmpIsValid: Boolean
    )
}
