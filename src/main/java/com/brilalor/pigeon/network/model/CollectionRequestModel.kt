/*
 * Bundles nine nullable request fields, such as page number and size, into a RequestModel; no
 * argument has a default.
 */
package com.brilalor.pigeon.network.model

class CollectionRequestModel(
    var acqCode: String?,
    var packNo: String?,
    var pageNum: Int?,
    var pageSize: Int?,

    var phone: String?,
    var sendStartTime: String?,
    var sendEndTime: String?,

    var state: Int?,
    var notifyState: Int?
) : RequestModel()
