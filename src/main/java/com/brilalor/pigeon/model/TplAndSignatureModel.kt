/*
 * Gson parses the template-and-signature list response into this type. The "data" object wraps a
 * "notifyTpList" array, and each element becomes a TPL.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

//模板和签名列表结果数据
data class TplAndSignatureModel(
    @SerializedName("data")
    val data: NotifyTpList
) : RequestResultModel() {
    /**
     * The JSON key "notifyTpList" is read into itemList, so renaming the property won't break
     * parsing.
     */
    data class NotifyTpList(
        @SerializedName("notifyTpList")
        val itemList: ArrayList<TPL>
    )

    data class TPL(
        var id: Long,
        val name: String,
        val code: String,
        var content: String,
        val type: Int,
        val isPre: Int,
        val auditState: Int,
        val userId: String?,
        var isSelected: Boolean,
        var word: String? = "",
        var pinyin: String? = "",
        var jianpin: String? = ""
    )
}
