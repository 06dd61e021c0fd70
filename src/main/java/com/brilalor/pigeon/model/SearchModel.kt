/*
 * Request body for a search, with empty text and page index 1 by default.
 */
package com.brilalor.pigeon.model

import com.brilalor.pigeon.network.model.RequestModel

class SearchModel(
    var search: String? = "",
    var channelType: Int? = 1,
    var pageIndex: Int? = 1,
    var searchType: String? = ""
) : RequestModel()
