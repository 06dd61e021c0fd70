package com.brilalor.pigeon.model

/**
 * 本地通讯录中的联系人
 */
data class ContactManModel(
    var name: String? = "",
    var phone: String? = "",
    var address: String? = "",
    var detailAddress: String? = "",
    var remarks: String? = ""
) : Model()
