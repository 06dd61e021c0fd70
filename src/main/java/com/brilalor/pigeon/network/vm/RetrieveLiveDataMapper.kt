/*
 * Builds a LiveData for a password retrieval request: the liveData block starts the repository
 * call when observed, passes the response through GlobalUtil.checkAuth, and emits a single Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class RetrieveLiveDataMapper(private val repository: UserAuthRepository) :
    Function<RequestUserModel, LiveData<Result<RequestResultModel>>> {
    override fun apply(model: RequestUserModel?): LiveData<Result<RequestResultModel>> {
        return liveData {
            val data: Result<RequestResultModel> = try {
                Result.success(repository.retrievePwd(model!!).run {
                    GlobalUtil.checkAuth(this)
                    this
                })
            } catch (e: Exception) {
                // Any Exception, including the NullPointerException from a null model and anything
                // checkAuth throws, ends as a failure value; nothing is rethrown to the observer.
                Result.failure(e)
            }
            emit(data)
        }
    }
}
