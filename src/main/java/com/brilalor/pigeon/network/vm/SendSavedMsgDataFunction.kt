/*
 * Sends a saved message string the same way: the liveData block calls the repository and emits its
 * reply, or any exception thrown, once as a Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.MessageRepository

class SendSavedMsgDataFunction(private val repository: MessageRepository): Function<String, LiveData<Result<RequestResultModel>>> {

    override fun apply(msg: String): LiveData<Result<RequestResultModel>> {
        return liveData {
            val result = try {
                val request = repository.sendSavedMsg(msg)
                // An exception from this check becomes the emitted failure, not a crash.
                GlobalUtil.checkAuth(request)
                Result.success(request)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }
}
