/*
 * Gson decodes a paged response into this shape: the JSON "data" array becomes a list of
 * notification records, and "page" becomes an optional Page.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class CollectionItemDetail(itemData:ArrayList<NotifiItemDetial>,page:Page?):RequestResultCollectionModel() {
    @SerializedName("data")
    var itemData:ArrayList<NotifiItemDetial> = itemData

    @SerializedName("page")
    var page:Page? = page

    /**
     * This is one notification record, and any of its three fields may be null.
     */
    data class NotifiItemDetial(
            @SerializedName("notifyTime")
            var notifyTime:String?,
            @SerializedName("result")
            var result:String?,
            @SerializedName("receivePhone")
            var receivePhone:String?
    )
}
