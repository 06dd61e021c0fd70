/*
 * For each Int input, returns a LiveData that loads the temple coupon list and emits either the
 * checked model or the thrown Exception as one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class CouponTempleListLiveDataFunction(private val repository: UserAuthRepository) :
    Function<Int, LiveData<Result<RequestCouponListModel>>> {

    override fun apply(input: Int): LiveData<Result<RequestCouponListModel>> {
        return liveData {
            val result = try {
                val apiResult = repository.fetchTempleCouponList(input)
                // checkAuth runs only after the fetch returns, so if it throws, a completed
                // request still yields a failure.
                GlobalUtil.checkAuth(apiResult)
                Result.success(apiResult)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

}
