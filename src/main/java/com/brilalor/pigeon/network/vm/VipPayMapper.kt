/*
 * Sends a VIP payment request through the repository, checks the reply with GlobalUtil.checkAuth,
 * and emits one Result on a new LiveData.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.network.model.RequestVipPayModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

class VipPayMapper(private val repository: UserAuthRepository):
    Function<RequestVipPayModel, LiveData<Result<PayRequestResultModel>>> {
    /**
     * The liveData builder runs its block once the LiveData gains an active observer, so each
     * apply call returns a fresh LiveData holding one result.
     */
    override fun apply(user: RequestVipPayModel): LiveData<Result<PayRequestResultModel>> = liveData {
        val result: Result<PayRequestResultModel> = try {
            val item = repository.vipPay(user)
            GlobalUtil.checkAuth(item)
            Result.success(item)
        } catch (e: Exception){
            Result.failure(e)
        }
        emit(result)
    }

}
