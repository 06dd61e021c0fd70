/*
 * Wraps the repository smsEvalNum call for an Int input in a LiveData that emits one Result after
 * the response has gone through GlobalUtil.checkAuth.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.network.model.RequestSmsEvalNumModel
import com.brilalor.pigeon.network.repository.UserAuthRepository

internal class SmsEvalNumLiveDataMapper(private val repository: UserAuthRepository) :
    Function<Int, LiveData<Result<RequestSmsEvalNumModel>>> {


    /**
     * A null num throws at num!! inside the try, so it is emitted as a failure rather than thrown
     * to the caller of apply.
     */
    override fun apply(num: Int?): LiveData<Result<RequestSmsEvalNumModel>> {
        return liveData {
            val data: Result<RequestSmsEvalNumModel> = try {
                Result.success(repository.smsEvalNum(num!!).run {
                    GlobalUtil.checkAuth(this)
                    this
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The block emits once and then finishes, so getting a fresh result means calling
            // apply again for a new LiveData.
            emit(data)
        }
    }
}
