/*
 * RequestModel wrapping a nullable ArrayList of Long item ids.
 */
package com.brilalor.pigeon.network.model

class CollectionRequestResend(
    var notifyItemIdList: ArrayList<Long>?
) : RequestModel()
