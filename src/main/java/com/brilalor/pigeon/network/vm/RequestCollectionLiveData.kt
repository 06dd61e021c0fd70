/*
 * Runs an item search: apply sends the CollectionRequestModel to nitifyItemSearch with a fixed
 * endpoint, checks the returned CollectionModule with GlobalUtil.checkAuthCollection, and wraps
 * the outcome in a Result emitted once by a liveData coroutine.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Implementing Function lets an instance be handed wherever an input-to-LiveData mapping is
 * expected.
 */
class RequestCollectionLiveData(private val repository: MessageRepository) :
    Function<CollectionRequestModel, LiveData<Result<CollectionModule>>> {
    override fun apply(input: CollectionRequestModel): LiveData<Result<CollectionModule>> = liveData {
        val itemModule: Result<CollectionModule> = try {
            val module = repository.nitifyItemSearch("https://api.service.example/api/notify/item/v1.2.2/search",input)
            GlobalUtil.checkAuthCollection(module)
            Result.success(module)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(itemModule)
    }
}
