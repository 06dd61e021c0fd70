/*
 * Wraps saving one saved message: apply returns a new LiveData that sends the message to the
 * repository, checks the response with GlobalUtil.checkAuth, and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class UpdateSavedMsgDataMapper(
    private val repository: MessageRepository
) : Function<SavedMsgModel.SavedMsg, LiveData<Result<RequestResultModel>>> {

    override fun apply(aMsg: SavedMsgModel.SavedMsg)
            : LiveData<Result<RequestResultModel>> = liveData {

        // A success carries the response only if checkAuth returns normally; an exception from
        // either step becomes a failure Result for observers instead.
        val result = try {
            val modifySavedMsg = repository.setSavedMsg(aMsg)
            GlobalUtil.checkAuth(modifySavedMsg)
            Result.success(modifySavedMsg)
        } catch (exception: Exception) {
            Result.failure<RequestResultModel>(exception)
        }

        emit(result)
    }
}
