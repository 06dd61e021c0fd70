/*
 * Turns a user string into a LiveData that fetches that user's account info from the repository,
 * passes it through GlobalUtil.checkAuth, and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

class UserAccountInfoMapper(private val repository: UserAuthRepository):
    Function<String, LiveData<Result<UserAccountInfoResultModel>>> {
    override fun apply(user: String): LiveData<Result<UserAccountInfoResultModel>> = liveData {
        // Any exception from the fetch or from checkAuth becomes Result.failure, so observers
        // receive a value rather than an uncaught error.
        val result: Result<UserAccountInfoResultModel> = try {
            val item = repository.userAccountInfo(user)
            GlobalUtil.checkAuth(item)
            Result.success(item)
        } catch (e: Exception){
            Result.failure(e)
        }
        emit(result)
    }

}
