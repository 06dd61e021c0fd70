/*
 * Runs an SMS search through the same steps as the record lookup but calls smsSearch, and
 * observers receive the outcome as one emitted value.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.repository.MessageRepository

class SmsSearchLiveDataFunction(private val repository: MessageRepository): Function<SearchModel, LiveData<Result<SmsRecordModel>>> {

    override fun apply(model: SearchModel): LiveData<Result<SmsRecordModel>> {
        return liveData {
            val result = try {
                val request = repository.smsSearch(model)
                // A throw from this check is caught below and emitted as a failure, so observers
                // never receive the reply.
                GlobalUtil.checkAuth(request)
                Result.success(request)
            } catch (e: Exception) {
                Result.failure<SmsRecordModel>(e)
            }
            emit(result)
        }
    }

}
