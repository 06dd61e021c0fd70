/*
 * Maps a search model to a LiveData that runs the repository's call search when observed, checks
 * auth on the response, and reports the outcome as a single Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class CallSearchLiveDataFunction constructor(private val repository: MessageRepository) :
    Function<SearchModel, LiveData<Result<SmsRecordModel>>> {

    override fun apply(searchModel: SearchModel?): LiveData<Result<SmsRecordModel>> = liveData {
        val result = try {
            val data = repository.callSearch(searchModel!!)
            // checkAuth runs before success is built, so anything it throws turns an otherwise
            // returned response into a failure.
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        emit(result)
    }
}
