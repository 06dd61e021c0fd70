/*
 * Wraps fetchCouponListToPay for an Int argument in a liveData builder: the fetched model is
 * handed to GlobalUtil.checkAuth, and it is emitted as Result.success only if neither call throws.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class CouponListToPayLiveDataFunction(private val repository: UserAuthRepository) :
    Function<Int, LiveData<Result<RequestCouponListModel>>> {

    override fun apply(input: Int): LiveData<Result<RequestCouponListModel>> {
        return liveData {
            val result = try {
                val apiResult = repository.fetchCouponListToPay(input)
                GlobalUtil.checkAuth(apiResult)
                Result.success(apiResult)
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Emitted once; the block has no loop, so a later refresh needs another apply call.
            emit(result)
        }
    }
}
