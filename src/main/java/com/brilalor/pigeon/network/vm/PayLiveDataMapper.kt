/*
 * Turns a pay request into a LiveData that, once observed, runs the repository pay call in a
 * coroutine and emits exactly one Result: either the response after GlobalUtil.checkAuth has run
 * on it, or the exception raised along the way.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.network.model.RequestPayModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class PayLiveDataMapper(private val repository: UserAuthRepository) :
    Function<RequestPayModel, LiveData<Result<PayRequestResultModel>>> {
    override fun apply(model: RequestPayModel?): LiveData<Result<PayRequestResultModel>> {
        return liveData {
            val data: Result<PayRequestResultModel> = try {
                // A null model throws a NullPointerException at model!!, which the catch below
                // turns into a failure, not a crash.
                Result.success(repository.userPay(model!!).run {
                    GlobalUtil.checkAuth(this)
                    this
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(data)
        }
    }

}
