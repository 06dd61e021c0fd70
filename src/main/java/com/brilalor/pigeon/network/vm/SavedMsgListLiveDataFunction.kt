/*
 * Requests a page of saved messages described by a RequestSavedMsgListModel, checks authorization,
 * and emits one Result through a LiveData.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class SavedMsgListLiveDataFunction(private val repository: MessageRepository) :
    Function<RequestSavedMsgListModel,LiveData<Result<SavedMsgListModel>>> {

    override fun apply(input: RequestSavedMsgListModel): LiveData<Result<SavedMsgListModel>> = liveData {
        val result = try {
            // The request model goes to the repository whole. Any filtering or paging it holds is
            // applied there.
            val data = repository.savedMsgList(input)
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (ex: Exception) {
            Result.failure<SavedMsgListModel>(ex)
        }
        // Failures are emitted as values, not thrown, so observers must inspect the Result to tell
        // success from error.
        emit(result)
    }
}
