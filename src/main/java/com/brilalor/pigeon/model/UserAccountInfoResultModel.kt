/*
 * Gson maps the account-info response: "data" holds the account under "accountInfoVo".
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

class UserAccountInfoResultModel(
    @SerializedName("data")
    val data: AccountInfoVo
) : RequestResultModel() {
    /**
     * Beside the account, the response carries two boolean send-state flags read from their JSON
     * keys.
     */
    data class AccountInfoVo(
        @SerializedName("accountInfoVo")
        val accountInfoVo: UserModel.ACCOUNT,
        @SerializedName("preSendState")
        val preSendState: Boolean,
        @SerializedName("sendFailState")
        val sendFailState: Boolean
    )
}
