/*
 * RequestModel pairing a nullable Int item id with a nullable picture string.
 */
package com.brilalor.pigeon.network.model

class CollectionRequestPic(
    var notifyItemId: Int?,
    var pic: String?,
) : RequestModel()
