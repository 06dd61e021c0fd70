/*
 * Wraps a coupon request in a LiveData that emits a single Result: success with the repository's
 * reply after GlobalUtil.checkAuth inspects it, or failure carrying any Exception thrown by either
 * step.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

import kotlin.Result

internal class AcquireCouponLiveDataFunction(private val repository: UserAuthRepository) :
        Function<RequestAcquireCouponModel, LiveData<Result<ResultAcquireCouponModel>>> {
    override fun apply(input: RequestAcquireCouponModel) = liveData {
        val data = try {
            // apply hands back the reply itself, so the check cannot replace the value that gets
            // wrapped.
            Result.success(repository.acquireCoupon(input).apply { GlobalUtil.checkAuth(this) })
        } catch (e: Exception) {
            Result.failure<ResultAcquireCouponModel>(e)
        }
        emit(data)
    }
}
