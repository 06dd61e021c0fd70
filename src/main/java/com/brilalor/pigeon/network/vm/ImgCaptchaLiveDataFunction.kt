/*
 * Given a String, returns a LiveData that requests a CaptchaModel via imgCaptcha, runs
 * GlobalUtil.checkAuth on it, and emits success or the caught Exception as one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class ImgCaptchaLiveDataFunction(private val repository: UserAuthRepository) :
    Function<String, LiveData<Result<CaptchaModel>>> {

    override fun apply(input: String): LiveData<Result<CaptchaModel>> {
        return liveData {
            val result = try {
                // The String goes to imgCaptcha as is, with no local check for empty text.
                val apiResult = repository.imgCaptcha(input)
                GlobalUtil.checkAuth(apiResult)
                Result.success(apiResult)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

}
