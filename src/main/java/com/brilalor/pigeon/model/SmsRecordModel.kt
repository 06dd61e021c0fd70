/*
 * Describes a search response: its data object nests a searchNotify block holding one channel's
 * send counters for today and the list of message records, beside paging info.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel
import java.util.ArrayList

/**
 * recordData is nullable, so callers must check it before reaching the counters or the item list.
 */
class SmsRecordModel(
    @SerializedName("data")
    val recordData: RecordData?,
    @SerializedName("page")
    var page: Page
) : RequestResultModel() {

    data class RecordData(
        @SerializedName("searchNotify")
        val searchNotify: SearchNotify
    )

    /**
     * Total, success and failure counts are separate fields, and nothing here checks that they add
     * up.
     */
    data class SearchNotify(
        @SerializedName("channelType")
        val channelType: Int? = 1,
        @SerializedName("sendTotalToday")
        val sendTotalToday: Int? = 0,
        @SerializedName("sendSuccToday")
        val sendSuccToday: Int? = 0,
        @SerializedName("sendFailToday")
        val sendFailToday: Int? = 0,
        @SerializedName("itemList")
        val itemList: ArrayList<RECORD>
    )

    /**
     * One sent message; unannotated fields map to JSON keys of the same name, and the last three
     * may be null.
     */
    data class RECORD(
        var id: Long,
        var sendState: String,
        var sendPhone: String,
        var receivePhone: String,
        var content: String,
        var stat: Int,
        var sendTime: String,
        @SerializedName("notifyItemId")
        var notifyItemId: Long?,
        @SerializedName("evidence")
        var evidence: String?,
        @SerializedName("pickState")
        var pickState: Int?
    )
}
