/*
 * Fetches SMS records for a search model. The liveData block runs the repository query, passes the
 * reply through the auth check, and emits one Result, with errors from either step caught and
 * emitted as a failure instead of thrown.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.repository.MessageRepository

class SmsRecordLiveDataFunction(private val repository: MessageRepository): Function<SearchModel, LiveData<Result<SmsRecordModel>>> {
    override fun apply(model: SearchModel): LiveData<Result<SmsRecordModel>> {
        return liveData {
            val result = try {
                val request = repository.smsRecord(model)
                GlobalUtil.checkAuth(request)
                Result.success(request)
            } catch (e: Exception) {
                Result.failure<SmsRecordModel>(e)
            }
            emit(result)
        }
    }
}
