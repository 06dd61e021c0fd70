/*
 * Gson fills itemList from the JSON "data" array and page from "page", alongside whatever
 * RequestResultModel carries.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

import java.util.ArrayList

/**
 * 消息的统计
 */
data class MsgStatiscModel(
        @SerializedName("data")
        val itemList: ArrayList<STATISC>,
        @SerializedName("page")
        var page: Page
) : RequestResultModel() {

    /**
     * One row of counts for each date string; any field is null when it is missing from the JSON.
     */
    data class STATISC(
            var date: String?,
            var success: Int?,
            val other: Int?,
            var failure: Int?,
            val total: Int?
    )
}
