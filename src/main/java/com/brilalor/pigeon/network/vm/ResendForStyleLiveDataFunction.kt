/*
 * Maps a ResendForStyleModelRequest to a LiveData that performs the style resend in a coroutine
 * and emits one Result. Unlike the id-list resend, the request itself supplies the URL.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.network.repository.MessageRepository

internal class ResendForStyleLiveDataFunction(private val repository: MessageRepository) :
    Function<ResendForStyleModelRequest,LiveData<Result<ResendForStyleModel>>> {

    override fun apply(input: ResendForStyleModelRequest): LiveData<Result<ResendForStyleModel>> = liveData {
        val result = try {
            // The request's four fields are passed positionally. Their order must match the
            // repository method's parameter order.
            val data = repository.resendForStyle(input.url,input.notifyItemId,input.receievePhone,input.sendWay)
            // Uses the same collection auth check as the id-list resend, so failures from either
            // are reported alike.
            GlobalUtil.checkAuthCollection(data)
            Result.success(data)
        } catch (ex: Exception) {
            Result.failure<ResendForStyleModel>(ex)
        }
        emit(result)
    }
}
