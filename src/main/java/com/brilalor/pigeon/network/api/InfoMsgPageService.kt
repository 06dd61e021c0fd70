/*
 * Declares one GET whose whole address the caller passes, with DAILY_URL as a ready absolute
 * address for it.
 */
package com.brilalor.pigeon.network.api

import com.brilalor.pigeon.model.MessageModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface InfoMsgPageService {
    @GET
    fun getMessageInfo(@Url url: String): Call<MessageModel>

    companion object {
        const val DAILY_URL = "http://baobab.kaiyanapp.com/api/v3/messages"
    }
}
