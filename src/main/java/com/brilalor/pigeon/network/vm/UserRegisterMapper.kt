/*
 * Registers a user through the repository and exposes the outcome as a LiveData that emits one
 * Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

class UserRegisterMapper(private val repository: UserAuthRepository):
    Function<RequestUserModel, LiveData<Result<UserLoginResultModel>>> {
    override fun apply(user: RequestUserModel): LiveData<Result<UserLoginResultModel>> = liveData {
        val result: Result<UserLoginResultModel> = try {
            val item = repository.register(user)
            // If checkAuth throws, the fetched item is dropped and the catch below yields a
            // failure instead. The single emit happens only after the try/catch has settled.
            GlobalUtil.checkAuth(item)
            Result.success(item)
        } catch (e: Exception){
            Result.failure(e)
        }
        emit(result)
    }

}
