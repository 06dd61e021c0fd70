/*
 * Gson decodes a paged response whose "data" is one bare number rather than an object or a list.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class CollectionItemPick(itemData: Long,page:Page?): RequestResultCollectionModel() {

    @SerializedName("data")
    var itemData: Long = itemData

    @SerializedName("page")
    var page: Page? = page
}
