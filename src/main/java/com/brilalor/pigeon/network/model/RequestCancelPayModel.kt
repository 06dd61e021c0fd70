/*
 * RequestModel wrapping one nullable PayRequestResultModel.DATA, null by default.
 */
package com.brilalor.pigeon.network.model

import com.brilalor.pigeon.model.PayRequestResultModel

class RequestCancelPayModel(
    var data: PayRequestResultModel.DATA? = null
) : RequestModel()
