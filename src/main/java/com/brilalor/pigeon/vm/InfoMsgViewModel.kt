/*
 * Keeps the message list's paging state and turns each requested URL into a loaded MessageModel.
 * When onRefresh or onLoadMore sets the request parameter, switchMap runs a new repository call
 * and emits its success or exception as a Result to dataListLiveData observers.
 */
package com.brilalor.pigeon.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.brilalor.pigeon.model.MessageModel
import com.brilalor.pigeon.ui.messagePage.infoMsgPage.InfoMsgPageRepository

import java.util.ArrayList

class InfoMsgViewModel(val repository: InfoMsgPageRepository) : ViewModel() {

    /**
     * onLoadMore requests this as the next page.
     */
    var nextPageUrl: String? = null
    var dataList = ArrayList<MessageModel.Message>()

    private var requestParamLiveData = MutableLiveData<String>()

    /**
     * switchMap moves to the newest request's liveData, so observers only get the latest result.
     */
    val dataListLiveData: LiveData<Result<MessageModel>> =
        Transformations.switchMap(requestParamLiveData) {
            liveData {
                // Exceptions are wrapped instead of thrown, so observers check the Result.
                val result = try {
                    Result.success(repository.refreshMessageInfo(it))
                } catch (e: Exception) {
                    Result.failure<MessageModel>(e)
                }
                emit(result)
            }
        }

    fun onRefresh() {
        requestParamLiveData.value = "http://baobab.kaiyanapp.com/api/v3/messages"
    }

    fun onLoadMore() {
        requestParamLiveData.value = nextPageUrl ?: ""
    }
}
