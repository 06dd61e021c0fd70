/*
 * Fetches invite income for a url, runs it through GlobalUtil.checkAuthCollection, and emits one
 * Result built from either the data or the caught exception.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Loads the invite income for a url and emits it wrapped in a [Result].
 */
class MyIncomeInviteDataMapper(private val repository: MessageRepository)
    : Function<String, LiveData<Result<InviteMyIncom>>> {

    override fun apply(url: String): LiveData<Result<InviteMyIncom>> = liveData {

        val result = try {

            val incom =  repository.myIncomeInvite(url)

            // An exception thrown by this check lands in the catch below, so the income is emitted
            // as a failure instead.
            GlobalUtil.checkAuthCollection(incom)

            Result.success(incom)

        } catch (e: Exception) {

            Result.failure(e)
        }

        emit(result)
    }
}
