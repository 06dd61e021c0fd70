/*
 * Fetches a CollectionItemPick for a string input via notifyItemPick inside a liveData coroutine,
 * which runs when the LiveData becomes active and emits one Result.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.network.repository.MessageRepository

class RequestCollectionItemPickLiveData(private val repository: MessageRepository) :
    Function<String, LiveData<Result<CollectionItemPick>>> {
    override fun apply(input: String): LiveData<Result<CollectionItemPick>> = liveData {
        val itemPick: Result<CollectionItemPick> = try {
            val pick = repository.notifyItemPick(input)
            GlobalUtil.checkAuthCollection(pick)
            Result.success(pick)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(itemPick)
    }
}
