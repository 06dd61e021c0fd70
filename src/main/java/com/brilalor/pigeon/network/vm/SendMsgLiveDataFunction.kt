/*
 * Wraps sending a message request in a LiveData that, once observed, calls the repository and
 * emits one Result holding either the reply or the exception thrown by the call or the auth check.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.MessageRepository

class SendMsgLiveDataFunction(private val repository: MessageRepository): Function<RequestMsgModel, LiveData<Result<RequestResultModel>>> {

    override fun apply(model: RequestMsgModel): LiveData<Result<RequestResultModel>> {
        return liveData {
            val result = try {
                val request = repository.sendMsg(model)
                // A throw here skips Result.success, so a reply that fails this check arrives as a
                // failure.
                GlobalUtil.checkAuth(request)
                Result.success(request)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }

    }
}
