/*
 * Maps a string input to a LiveData that reloads user info through the repository and emits one
 * Result, so callers read success or failure from the value instead of catching exceptions.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class ReloadUserLiveDataMapper(private val repository: UserAuthRepository) :
    Function<String, LiveData<Result<UserLoginResultModel>>> {
    override fun apply(input: String?): LiveData<Result<UserLoginResultModel>> {
        return liveData {
            val data: Result<UserLoginResultModel> = try {
                // checkAuth runs before wrapping, so an exception it throws lands in the catch and
                // is emitted as a failure; a null input fails the same way at !!.
                Result.success(repository.userInfoReload(input!!).run {
                    GlobalUtil.checkAuth(this)
                    this
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(data)
        }
    }
}
