/*
 * Asks the repository to resend the message with a Long id, checks the reply with
 * GlobalUtil.checkAuth rather than checkAuthCollection, and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Re-sends the message with the given id and emits the outcome wrapped in a [Result].
 */
class ReSendMsgDataMapper(private val repository: MessageRepository)
    : Function<Long, LiveData<Result<RequestResultModel>>> {

    override fun apply(id: Long): LiveData<Result<RequestResultModel>> = liveData {

        val result = try {

            val model = repository.reSendMsg(id)

            GlobalUtil.checkAuth(model)

            Result.success(model)

        }  catch (e: Exception) {

            // Any Exception from the call or the check is wrapped here, so it reaches observers as
            // a value rather than propagating out of the builder.
            Result.failure(e)
        }

        emit(result)
    }
}
