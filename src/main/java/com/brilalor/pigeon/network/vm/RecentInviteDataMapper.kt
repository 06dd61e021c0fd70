/*
 * Fetches recent invites for a url, validates them with GlobalUtil.checkAuthCollection, and emits
 * one Result holding the model or the exception caught along the way.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.InviteRencentModel
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Loads the recent invites for a url and emits them wrapped in a [Result].
 */
class RecentInviteDataMapper(private val repository: MessageRepository)
    : Function<String, LiveData<Result<InviteRencentModel>>> {

    override fun apply(url: String): LiveData<Result<InviteRencentModel>> = liveData {

        val result = try {

            val model = repository.recentInvite(url)

            GlobalUtil.checkAuthCollection(model)

            Result.success(model)

        }  catch (e: Exception) {

            Result.failure(e)
        }

        // Emission happens after the try, so exactly one value is sent whichever branch produced
        // result.
        emit(result)
    }
}
