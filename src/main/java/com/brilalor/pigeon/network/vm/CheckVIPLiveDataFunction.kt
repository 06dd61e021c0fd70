/*
 * Asks the repository for the VIP status and emits one Result, failing with the Exception if the
 * call or GlobalUtil.checkAuth throws.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

import kotlin.Result

internal class CheckVIPLiveDataFunction(private val repository: UserAuthRepository) :
        Function<String, LiveData<Result<RequestIsVIPModel>>> {
    override fun apply(input: String) = liveData {
        val data = try {
            Result.success(repository.checkVIP().apply { GlobalUtil.checkAuth(this) })
        } catch (e: Exception) {
            Result.failure<RequestIsVIPModel>(e)
        }
        // Exactly one value is emitted per LiveData, whichever branch ran.
        emit(data)
    }
}
