/*
 * Turns an Int into a LiveData whose builder block, run once it is observed, fetches a coupon
 * list, passes it through GlobalUtil.checkAuth and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class CouponListPayLiveDataFunction(private val repository: UserAuthRepository) :
    Function<Int, LiveData<Result<RequestCouponListModel>>> {

    override fun apply(input: Int): LiveData<Result<RequestCouponListModel>> {
        return liveData {
            val result = try {
                val apiResult = repository.fetchCouponList(input)
                GlobalUtil.checkAuth(apiResult)
                Result.success(apiResult)
            } catch (e: Exception) {
                // Exceptions from the fetch or from checkAuth end here, so observers get a failure
                // value instead of a crash.
                Result.failure(e)
            }
            emit(result)
        }
    }
}
