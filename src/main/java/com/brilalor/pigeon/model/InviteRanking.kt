/*
 * Gson maps the "data" array to one RankingData per entry, each pairing a phone string with a
 * total reward, next to a "page" object.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class InviteRanking(
        @SerializedName("data")
        var rankingListData: ArrayList<RankingData>?,
        @SerializedName("page")
        var page: Page?

): RequestResultCollectionModel(){

	data class RankingData(
			@SerializedName("phone")
			var phone: String?,
			@SerializedName("totalReward")
			var totalReward: Int?
	)
}
