/*
 * Fetches the VIP type data from the repository, runs it through GlobalUtil.checkAuth, and emits
 * it as one Result on a LiveData.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

class VipTypeMapper(private val repository: UserAuthRepository):
    Function<String, LiveData<Result<RequestVipTypeModel>>> {
    override fun apply(user: String): LiveData<Result<RequestVipTypeModel>> = liveData {
        val result: Result<RequestVipTypeModel> = try {
            val item = repository.vipType()
            GlobalUtil.checkAuth(item)
            Result.success(item)
        } catch (e: Exception){
            Result.failure(e)
        }
        // Each returned LiveData emits exactly one value: success with the item, or failure with
        // the caught exception.
        emit(result)
    }

}
