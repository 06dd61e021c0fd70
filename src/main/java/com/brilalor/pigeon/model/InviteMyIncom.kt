/*
 * Maps an invite response with Gson: the "data" object becomes a summary of invite and reward
 * totals, and its "inviteUserList" array becomes one entry per invited user, next to a "page"
 * object.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class InviteMyIncom(
        @SerializedName("data")
        var myIncomeData: MyIncomeData?,
        @SerializedName("page")
        var page: Page?
) : RequestResultCollectionModel(){
	data class MyIncomeData(
			@SerializedName("totalInvite")
			var totalInvite: Int?,
			@SerializedName("totalReward")
			var totalReward: Int?,
			@SerializedName("inviteUserList")
			var inviteUserList: ArrayList<InviteUserList>?
	)

	/**
	 * All fields are nullable, so any key missing from the JSON stays null and must be checked
	 * before use.
	 */
	data class InviteUserList(
			@SerializedName("id")
			var id: Int?,
			@SerializedName("userId")
			var userId: Int?,
			@SerializedName("inviteUserPhone")
			var inviteUserPhone: String?,
			@SerializedName("state")
			var state: Int?,
			@SerializedName("createTime")
			var createTime: String?,
			@SerializedName("rewardNum")
			var rewardNum: Int?
	)
}
