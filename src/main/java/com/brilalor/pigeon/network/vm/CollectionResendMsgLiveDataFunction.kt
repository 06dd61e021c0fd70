/*
 * Turns a list of Long ids into a LiveData that runs a resend request through the repository and
 * emits a single Result. The endpoint is fixed in the call, not taken from the input.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.network.repository.MessageRepository

internal class CollectionResendMsgLiveDataFunction(private val repository: MessageRepository) :
    Function<ArrayList<Long>,LiveData<Result<CollectionItemFindPic>>> {

    override fun apply(input: ArrayList<Long>): LiveData<Result<CollectionItemFindPic>> = liveData {
        val result = try {
            val data = repository.resendMsgV2("http://api.messaging.example/api/notify/v1.2/resend", input)
            // If this auth check throws, the catch below turns the exception into a failure Result
            // instead of letting it escape the liveData block.
            GlobalUtil.checkAuthCollection(data)
            Result.success(data)
        } catch (ex: Exception) {
            Result.failure<CollectionItemFindPic>(ex)
        }
        // Exactly one value is emitted, whether the call succeeded or failed.
        emit(result)
    }
}
