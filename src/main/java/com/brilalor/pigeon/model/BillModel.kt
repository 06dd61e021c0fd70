/*
 * Holds one page of bill records, which Gson fills from the "data" and "page" keys. BILL entries
 * compare and hash by id alone, so two bills with the same id count as equal even when their other
 * fields differ.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel
import java.math.BigDecimal

/**
 * 账单记录
 */
data class BillModel(
        @SerializedName("data")
        var itemList: ArrayList<BILL>,
        @SerializedName("page")
        var page: Page?
) : RequestResultModel() {
    data class BILL(
            val id: String?,
            val amount: BigDecimal,
            val billCode: String?,
            val createTime: String,
            val dealCount: Int?,
            val type: Int,
            val status: Int?,
            val memo: String?,
            val costType: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as BILL

            return id == other.id
        }
        override fun hashCode(): Int {
            // A null id hashes to 0, which agrees with equals treating two null ids as equal.
            return id?.hashCode() ?: 0
        }
    }
}
