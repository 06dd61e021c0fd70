/*
 * Holds a server response listing VIP options, each pairing display and charged prices with a
 * selection flag that stays changeable after parsing.
 */
package com.brilalor.pigeon.network.model

import com.google.gson.annotations.SerializedName

class RequestVipTypeModel(@SerializedName("data") val data: ArrayList<VipData>) : RequestResultModel() {

    /**
     * Only isSelected is mutable and nullable; type and isSelected have no defaults, so code
     * constructing one directly must pass both.
     */
    data class VipData(
            val id: Long   = 0,
            val name: String  = "",
            val remark: String  = "",
            val dispPrice: String   = "",
            val price: String    = "",
            val type: Int,
            var isSelected:Boolean?
    )
}
