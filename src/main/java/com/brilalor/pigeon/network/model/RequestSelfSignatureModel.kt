/*
 * Gson reads this response into four TPL lists, taken from preList, s0List, s1List and s2List
 * under the data key.
 */
package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class RequestSelfSignatureModel(
    @SerializedName("data")
    val data: SelfSignList
) : RequestResultModel() {
    data class SelfSignList(
        @SerializedName("preList")
        val preSignList: ArrayList<TPL>,
        @SerializedName("s0List")
        val interviewSignList: ArrayList<TPL>,
        @SerializedName("s1List")
        val passSignList: ArrayList<TPL>,
        @SerializedName("s2List")
        val refuseSignList: ArrayList<TPL>
    )

    /**
     * Callers can change id, content, isSelected, word, pinyin and jianpin after parsing because
     * they are var; userId, word, pinyin and jianpin may be null.
     */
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
