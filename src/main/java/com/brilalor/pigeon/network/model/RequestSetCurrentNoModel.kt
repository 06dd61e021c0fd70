/*
 * Request body carrying curNo, a nullable string that defaults to empty.
 */
package com.brilalor.pigeon.network.model

class RequestSetCurrentNoModel(
    var curNo: String? = ""
) : RequestModel()
