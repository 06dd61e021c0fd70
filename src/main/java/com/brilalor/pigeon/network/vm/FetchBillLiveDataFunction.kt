/*
 * Takes a PageQueryParam and returns a LiveData that fetches a BillModel, checks it with
 * GlobalUtil.checkAuth, and emits the outcome as a single Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class FetchBillLiveDataFunction(private val repository: UserAuthRepository) :
    Function<PageQueryParam, LiveData<Result<BillModel>>> {

    /**
     * PageQueryParam reaches fetchBill unchanged; the block runs only once the LiveData has an
     * active observer.
     */
    override fun apply(input: PageQueryParam): LiveData<Result<BillModel>> {
        return liveData {
            val result = try {
                val apiResult = repository.fetchBill(input)
                GlobalUtil.checkAuth(apiResult)
                Result.success(apiResult)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

}
