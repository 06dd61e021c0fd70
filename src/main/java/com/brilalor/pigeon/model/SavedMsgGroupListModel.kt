/*
 * Paged response whose "data" list holds plain strings and defaults to an empty list when
 * constructed directly.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

class SavedMsgGroupListModel(
    @SerializedName("data")
    val data: ArrayList<String>? = ArrayList<String>(),

    @SerializedName("page")
    var page: Page
) : RequestResultModel()
