package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel
import java.util.Date

/**
 * 呼叫记录
 */
class CallRecordModel(
        @SerializedName("data")
        val itemList : ArrayList<RECORD>,
        @SerializedName("page")
        var page : Page
) : RequestResultModel() {
    /**
     * 心跳电话 语音
     */
    data class RECORD(
            var id : String?,
            var phoneNum : String?,
            var receiveNum: String?,
            var voiceTempId: String?,
            var vContent: String?,
            var sendTime: String?,
            var status: Int?,
            var date: Date?
    )
}
