/*
 * Produces a one-shot LiveData of Result<CollectionItemPick> for a string input, calling
 * notifyItemPick on the repository and then GlobalUtil.checkAuthCollection on the reply.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.network.repository.MessageRepository

class RequestCollectionItemUnPickLiveData(private val repository: MessageRepository) :
    Function<String, LiveData<Result<CollectionItemPick>>> {
    override fun apply(input: String): LiveData<Result<CollectionItemPick>> = liveData {
        val itemPick: Result<CollectionItemPick> = try {
            val pick = repository.notifyItemPick(input)
            GlobalUtil.checkAuthCollection(pick)
            Result.success(pick)
        } catch (e: Exception) {
            Result.failure(e)
        }
        // Emits once only; a fresh request needs another apply call, which builds a new LiveData.
        emit(itemPick)
    }
}
