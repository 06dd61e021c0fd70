/*
 * Gson decodes a paged response whose "data" is a single picture record rather than a list, and
 * both "data" and "page" may be null.
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class CollectionItemFindPic(itemData:ItemPicData?,page:Page?):RequestResultCollectionModel() {

    @SerializedName("data")
    var itemData:ItemPicData? = itemData

    @SerializedName("page")
    var page:Page? = page

    /**
     * This picture record is tied to a user and a notify item; id is read as text while the two
     * ids are numeric, and every field may be null.
     */
    data class ItemPicData(
            @SerializedName("id")
            var id:String?,
            @SerializedName("userId")
            var userId:Long?,
            @SerializedName("notifyItemId")
            var notifyItemId:Long?,
            @SerializedName("pic")
            var pic:String?,
            @SerializedName("createTime")
            var createTime:String?
    )
}
