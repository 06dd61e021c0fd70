/*
 * Version check result; data carries the force flag, a url and content text.
 */
package com.brilalor.pigeon.network.model

/**
 * 版本检查结果；isForce 为 1 时强制更新
 */
class UpdateAppModel(
    val data: Data
) : RequestResultModel() {

    data class Data(
        val isForce: Int,
        val url: String,
        val content: String
    )
}
