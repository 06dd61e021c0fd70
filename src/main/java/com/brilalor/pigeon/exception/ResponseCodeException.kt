/*
 * Runtime exception reporting a failed HTTP response code, readable via getResponseCode.
 */
package com.brilalor.pigeon.exception

class ResponseCodeException(private val responseCode: Int) :
    RuntimeException("Http request failed with response code $responseCode") {

    fun getResponseCode(): Int {
        return responseCode
    }
}
