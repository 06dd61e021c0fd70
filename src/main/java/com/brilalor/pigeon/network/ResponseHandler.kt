/*
 * Turns a failure from a network call into a user-facing message taken from string resources,
 * logging the exception's message as a warning first. Each known exception type maps to its own
 * resource, and a null or unrecognised throwable gets the unknown-error text.
 */
package com.brilalor.pigeon.network

import com.google.gson.JsonSyntaxException
import com.brilalor.pigeon.R
import com.brilalor.pigeon.exception.ResponseCodeException
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logW

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ResponseHandler {

    private const val TAG = "ResponseHandler"

    fun getFailureTips(e: Throwable?): String {
        logW(TAG, "getFailureTips exception is ${e?.message}")
        return when (e) {
            is ConnectException -> {
                GlobalUtil.getString(R.string.network_connect_error)
            }

            is SocketTimeoutException -> {
                GlobalUtil.getString(R.string.network_connect_timeout)
            }

            is ResponseCodeException -> {
                // The response code is appended directly after the resource text with no
                // separator, e.g. the prefix followed by 404.
                GlobalUtil.getString(R.string.network_response_code_error) + "${e.getResponseCode()}"
            }

            is NoRouteToHostException -> {
                GlobalUtil.getString(R.string.no_route_to_host)
            }

            is UnknownHostException -> {
                GlobalUtil.getString(R.string.network_error)
            }

            is JsonSyntaxException -> {
                GlobalUtil.getString(R.string.json_data_error)
            }

            else -> {
                GlobalUtil.getString(R.string.unknown_error)
            }
        }
    }
}
