/*
 * Mutable pair of a phone number string and an integer type.
 */
package com.brilalor.pigeon.model

class ScanPhoneNumCacheModel(
    var currentPhoneNum: String,
    var type: Int
) : Model()
