/*
 * Maps a request to set the current number to a LiveData. When the LiveData gains an observer, the
 * block calls the repository, runs the auth check on the reply, and emits either a success or a
 * failure wrapping any exception.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.repository.MessageRepository

class SetCurrentNoLiveDataFunction(private val repository: MessageRepository): Function<RequestSetCurrentNoModel, LiveData<Result<RequestResultModel>>> {

    override fun apply(model: RequestSetCurrentNoModel): LiveData<Result<RequestResultModel>> {
        return liveData {
            val result = try {
                val request = repository.setCurrentNo(model)
                GlobalUtil.checkAuth(request)
                Result.success(request)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            // Only one value is emitted, so observers see a single outcome for each request.
            emit(result)
        }
    }

}
