/*
 * Maps a URL string to a LiveData that asks the repository to check a scanned phone, runs the
 * collection auth check on the reply and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.network.repository.MessageRepository

internal class CheckScanPhoneLiveDataFunction constructor(private val repository: MessageRepository) :
    Function<String, LiveData<Result<CheckScanPhoneModel>>> {

    override fun apply(url: String?): LiveData<Result<CheckScanPhoneModel>> = liveData {
        val result = try {
            val data = repository.checkScanPhone(url!!)
            // Unlike the other functions here, this reply goes through checkAuthCollection;
            // whatever it throws becomes a failure Result.
            GlobalUtil.checkAuthCollection(data)
            Result.success(data)
        } catch (exception: Exception) {
            Result.failure(exception)
        }
        emit(result)
    }
}
