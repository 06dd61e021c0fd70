/*
 * Maps a string input to a LiveData that emits exactly one Result: the repository's
 * notifyItemFindPic answer once GlobalUtil.checkAuthCollection has accepted it, or the exception
 * from either call.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.network.repository.MessageRepository

class RequestCollectionItemFindPicLiveData(private val repository: MessageRepository) :
    Function<String, LiveData<Result<CollectionItemFindPic>>> {
    override fun apply(input: String): LiveData<Result<CollectionItemFindPic>> = liveData {
        val itemFind: Result<CollectionItemFindPic> = try {
            val pic = repository.notifyItemFindPic(input)
            // A throw here yields a failure even though the fetch succeeded.
            GlobalUtil.checkAuthCollection(pic)
            Result.success(pic)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(itemFind)
    }
}
