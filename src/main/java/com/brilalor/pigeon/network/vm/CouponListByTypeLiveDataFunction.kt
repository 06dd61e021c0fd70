/*
 * Maps a coupon type to a LiveData that, once observed, fetches that type's coupon list and emits
 * it as a Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

import kotlin.Result

internal class CouponListByTypeLiveDataFunction(private val repository: UserAuthRepository) :
        Function<Int, LiveData<Result<RequestCouponListModel>>> {
    override fun apply(input: Int) = liveData {
        // checkAuth runs on the fetched result; if it throws, the failure replaces the success.
        val data = try {
            // The Int goes straight to fetchCouponListByType unchecked. Zero, negative or unknown
            // values are left to the repository.
            Result.success(repository.fetchCouponListByType(input).apply { GlobalUtil.checkAuth(this) })
        } catch (e: Exception) {
            Result.failure<RequestCouponListModel>(e)
        }
        // One value is emitted per apply call, success or failure.
        emit(data)
    }
}
