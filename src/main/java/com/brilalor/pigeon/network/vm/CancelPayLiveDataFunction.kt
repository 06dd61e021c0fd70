/*
 * Sends a cancel-pay request through the repository and exposes the outcome as a LiveData of
 * Result, with the reply passed to GlobalUtil.checkAuth before it counts as success.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestCancelPayModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

import kotlin.Result

internal class CancelPayLiveDataFunction(private val repository: UserAuthRepository) :
        Function<RequestCancelPayModel, LiveData<Result<RequestResultModel>>> {
    /**
     * Each apply call builds a new LiveData, and the liveData block runs only once an observer
     * makes it active.
     */
    override fun apply(input: RequestCancelPayModel) = liveData {
        val data = try {
            Result.success(repository.cancelPay(input).apply { GlobalUtil.checkAuth(this) })
        } catch (e: Exception) {
            Result.failure<RequestResultModel>(e)
        }
        emit(data)
    }
}
