/*
 * Carries a nullable Boolean under "data" from a collection-style response, with optional paging
 * under "page".
 */
package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultCollectionModel

class CheckScanPhoneModel(
    @SerializedName("data")
    var checkScanPhone: Boolean?,
    @SerializedName("page")
    var page: Page?
) : RequestResultCollectionModel()
