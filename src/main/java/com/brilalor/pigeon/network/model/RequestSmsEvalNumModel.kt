/*
 * Response model whose only own field, data, holds a single Int.
 */
package com.brilalor.pigeon.network.model

data class RequestSmsEvalNumModel(
    val data: Int
) : RequestResultModel()
