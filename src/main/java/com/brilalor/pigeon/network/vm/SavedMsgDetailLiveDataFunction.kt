/*
 * Loads one saved message's detail for a String input and emits it as a single Result through a
 * LiveData built by the liveData coroutine builder.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class SavedMsgDetailLiveDataFunction(private val repository: MessageRepository) :
    Function<String,LiveData<Result<SavedMsgModel>>> {

    override fun apply(input: String): LiveData<Result<SavedMsgModel>> = liveData {
        val result = try {
            val data = repository.savedMsgDetail(input)
            // This uses checkAuth rather than the checkAuthCollection used by the resend
            // functions. Anything it throws becomes a failure Result.
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (ex: Exception) {
            Result.failure<SavedMsgModel>(ex)
        }
        emit(result)
    }
}
