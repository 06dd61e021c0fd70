/*
 * Response whose "data" object holds one saved group, nesting its "sendNotifyReqVo" as a
 * RequestMsgModel.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestResultModel

class SavedMsgModel(
    @SerializedName("data")
    var data: SavedMsg?
) : RequestResultModel() {

    /**
     * Defaults on every parameter give a no-argument constructor, so absent keys stay empty or
     * null.
     */
    data class SavedMsg(
        @SerializedName("groupDesc")
        var groupDesc: String? = "",
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("sendNotifyReqVo")
        var sendNotifyReqVo: RequestMsgModel? = null
    )
}
