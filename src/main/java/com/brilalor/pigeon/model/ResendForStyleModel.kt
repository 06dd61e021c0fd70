/*
 * Paged response holding the "data" value as a raw string and the "page" object as a nullable
 * Page.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class ResendForStyleModel(
    @SerializedName("data")
    var itemData: String?,

    @SerializedName("page")
    var page: Page?
) : RequestResultCollectionModel()
