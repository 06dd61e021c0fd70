/*
 * Fetches an SMS captcha for the given request and exposes it as a LiveData that emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.network.model.RequestSmsCaptchaModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class SmsCaptchaLiveDataMapper(private val repository: UserAuthRepository) :
    Function<RequestSmsCaptchaModel, LiveData<Result<CaptchaModel>>> {
    override fun apply(model: RequestSmsCaptchaModel?): LiveData<Result<CaptchaModel>> {
        return liveData {
            val data: Result<CaptchaModel> = try {
                // Unlike the other mappers here, the response is wrapped as success directly, with
                // no GlobalUtil.checkAuth step; only an exception from the repository call or a
                // null model yields a failure.
                Result.success(repository.smsCaptcha(model!!))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(data)
        }
    }
}
