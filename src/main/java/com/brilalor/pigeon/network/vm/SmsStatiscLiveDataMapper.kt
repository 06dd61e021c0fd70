/*
 * Maps a statistics request to a LiveData whose builder calls the repository in a coroutine,
 * passes the response through GlobalUtil.checkAuth, and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class SmsStatiscLiveDataMapper(
    private val repository: MessageRepository
) : Function<RequestMsgStatiscModel, LiveData<Result<MsgStatiscModel>>> {

    override fun apply(model: RequestMsgStatiscModel): LiveData<Result<MsgStatiscModel>> = liveData {

        // An exception from the repository call or the auth check is caught here and emitted as a
        // failure rather than escaping the builder.
        val result = try {
            val smsStatisc = repository.smsStatisc(model)
            GlobalUtil.checkAuth(smsStatisc)
            Result.success(smsStatisc)
        } catch (exception: Exception) {
            Result.failure<MsgStatiscModel>(exception)
        }

        emit(result)
    }
}
