/*
 * Maps a statistics request to a LiveData whose block, once active, asks the repository for
 * statistics, checks auth on the reply and emits one Result holding either the data or the caught
 * exception.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class CallStatiscLiveDataFunction constructor(private val repository: MessageRepository) :
    Function<RequestMsgStatiscModel, LiveData<Result<MsgStatiscModel>>> {

    override fun apply(statiscModel: RequestMsgStatiscModel?): LiveData<Result<MsgStatiscModel>> = liveData {
        val result = try {
            val data = repository.callStatisc(statiscModel!!)
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (exception: Exception) {
            // Any exception from the null assertion, the repository call or checkAuth lands here,
            // so the block still reaches emit.
            Result.failure(exception)
        }
        emit(result)
    }
}
