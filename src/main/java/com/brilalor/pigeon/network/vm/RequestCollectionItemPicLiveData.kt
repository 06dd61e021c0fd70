/*
 * Same one-shot pattern as the string-keyed requests, but a CollectionRequestPic goes through
 * notifyItemPic, and the single emitted Result is a success only when both the fetch and
 * checkAuthCollection complete.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.repository.MessageRepository

class RequestCollectionItemPicLiveData(private val repository: MessageRepository) :
    Function<CollectionRequestPic, LiveData<Result<CollectionItemPick>>> {
    override fun apply(input: CollectionRequestPic): LiveData<Result<CollectionItemPick>> = liveData {
        val itemPick: Result<CollectionItemPick> = try {
            // The endpoint is passed in literally, so every input goes to the same address.
            val pick = repository.notifyItemPic("https://api.service.example/api/notify/item/pick/pic",input)
            GlobalUtil.checkAuthCollection(pick)
            Result.success(pick)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(itemPick)
    }
}
