/*
 * Fetches a charge preview for the given request and emits it once as a Result, so any Exception
 * from the repository or GlobalUtil.checkAuth becomes a failure instead of escaping.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestChargePreviewModel
import com.brilalor.pigeon.network.model.ResultChargePreviewModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

import kotlin.Result

internal class ChargePreviewLiveDataFunction(private val repository: UserAuthRepository) :
        Function<RequestChargePreviewModel, LiveData<Result<ResultChargePreviewModel>>> {
    override fun apply(input: RequestChargePreviewModel) = liveData {
        val data = try {
            Result.success(repository.fetchChargePreview(input).apply { GlobalUtil.checkAuth(this) })
        } catch (e: Exception) {
            // The type argument must be written out because failure has no value to infer it from.
            Result.failure<ResultChargePreviewModel>(e)
        }
        emit(data)
    }
}
