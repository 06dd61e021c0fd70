/*
 * Maps a search model to a LiveData that, when observed, fetches call records through the
 * repository, passes them through the auth check and emits one success or failure Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class CallRecordLiveDataFunction constructor(private val repository: MessageRepository) :
    Function<SearchModel, LiveData<Result<SmsRecordModel>>> {

    override fun apply(searchModel: SearchModel?): LiveData<Result<SmsRecordModel>> = liveData {
        val result = try {
            // A null input makes the !! throw inside the try, so the observer gets a failure
            // Result instead of a crash.
            val data = repository.callRecord(searchModel!!)
            GlobalUtil.checkAuth(data)
            Result.success(data)
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        emit(result)
    }
}
