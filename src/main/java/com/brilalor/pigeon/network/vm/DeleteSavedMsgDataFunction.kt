/*
 * Maps a saved-message string to a LiveData that calls the repository's delete when observed,
 * checks auth on the result and emits success or failure as one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class DeleteSavedMsgDataFunction constructor(private val repository: MessageRepository) :
    Function<String, LiveData<Result<RequestResultModel>>> {

    override fun apply(savedMsg: String?): LiveData<Result<RequestResultModel>> = liveData {
        val result = try {
            val data = repository.deleteSavedMsg(savedMsg!!)
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        // emit follows the try either way, so a completed run emits one Result whether the delete
        // succeeded or not.
        emit(result)
    }
}
