/*
 * Builds a LiveData that sends a login request through the repository and emits a single Result
 * holding either the response or the thrown exception.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

class UserLoginMapper(private val repository: UserAuthRepository):
    Function<RequestUserModel, LiveData<Result<UserLoginResultModel>>> {
    override fun apply(user: RequestUserModel): LiveData<Result<UserLoginResultModel>> = liveData {
        val result: Result<UserLoginResultModel> = try {
            // No checkAuth call follows here, so any response that login returns is reported as
            // success.
            val item = repository.login(user)
            Result.success(item)
        } catch (e: Exception){
            Result.failure(e)
        }
        emit(result)
    }

}
