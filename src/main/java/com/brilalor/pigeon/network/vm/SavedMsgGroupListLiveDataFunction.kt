/*
 * Fetches the saved-message group list for an untyped input and emits the outcome once as a Result
 * in a LiveData.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class SavedMsgGroupListLiveDataFunction(private val repository: MessageRepository) :
    Function<Any?,LiveData<Result<SavedMsgGroupListModel>>> {

    override fun apply(input: Any?): LiveData<Result<SavedMsgGroupListModel>> = liveData {
        val result = try {
            // A null input makes the non-null assertion throw. Because that happens inside the
            // try, the caller gets a failure Result rather than a crash.
            val data = repository.savedMsgGroupList(input!!)
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (ex: Exception) {
            Result.failure<SavedMsgGroupListModel>(ex)
        }
        emit(result)
    }
}
