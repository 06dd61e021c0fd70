/*
 * Gson maps the "data" array to one RencentData per entry, each holding a phone string and a
 * reward number, next to a "page" object.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class InviteRencentModel(
        @SerializedName("data")
        var rencentData: ArrayList<RencentData>?,
        @SerializedName("page")
        var page: Page?
) : RequestResultCollectionModel(){
    data class RencentData(
			@SerializedName("phone")
			var phone: String?,
			@SerializedName("rewardNum")
			var rewardNum: Int?
	)
}
