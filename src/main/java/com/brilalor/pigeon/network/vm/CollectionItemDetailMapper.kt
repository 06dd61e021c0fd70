/*
 * Fetches an item detail by id and emits exactly one Result: success with the detail, or failure
 * with any exception thrown while loading or checking it.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Loads the detail of a notify item and emits it wrapped in a [Result].
 */
class CollectionItemDetailMapper(private val repository: MessageRepository)
    : Function<String, LiveData<Result<CollectionItemDetail>>> {

    /**
     * Each call returns a new LiveData whose block runs once an observer becomes active.
     */
    override fun apply(id: String): LiveData<Result<CollectionItemDetail>> = liveData {

        val result = try {

            val detail =  repository.notifyItemDetail(id)

            GlobalUtil.checkAuthCollection(detail)

            Result.success(detail)

        }  catch (e: Exception) {

            Result.failure(e)
        }

        emit(result)
    }
}
