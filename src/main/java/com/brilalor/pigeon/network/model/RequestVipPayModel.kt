/*
 * Request body with payChannel and vipTypeId, both zero by default until set.
 */
package com.brilalor.pigeon.network.model

class RequestVipPayModel(
    var payChannel: Int = 0,
    var vipTypeId: Long = 0
) : RequestModel()
