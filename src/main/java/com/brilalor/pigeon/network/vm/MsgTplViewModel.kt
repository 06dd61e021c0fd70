/*
 * Turns UI calls into template requests through paired LiveData. Each public method writes a URL
 * or request model into a private trigger. The matching public LiveData switch-maps that value
 * into a coroutine, which calls the repository, checks the response with GlobalUtil.checkAuth and
 * emits one Result. Results arrive only while the public LiveData is observed, and any Exception
 * from the call or the check becomes a Result.failure instead of escaping. Each trigger feeds only
 * its own output, so different kinds of request run independently.
 */
package com.brilalor.pigeon.network.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestUpdateTplModel
import com.brilalor.pigeon.network.repository.MsgTplRepository

/**
 * The repository is captured by the switchMap lambdas rather than stored as a property.
 */
class MsgTplViewModel(repository: MsgTplRepository) : ViewModel() {

    //request
    private val requestMsgTplLiveData_ = MutableLiveData<String>()
    /**
     * Unlike the URL triggers, this one carries the request model itself to the repository.
     */
    private val createMsgTplLiveData_ = MutableLiveData<RequestCSTplModel>()
    private val updateMsgTplLiveData_ = MutableLiveData<RequestUpdateTplModel>()
    private val deleteMsgTplLiveData_ = MutableLiveData<String>()
    private val requestSignatureTplLiveData_ = MutableLiveData<String>()
    private val requestSelfSignatureTplLiveData_ = MutableLiveData<String>()

    //response
    var requestMsgTplLiveData = Transformations.switchMap(requestMsgTplLiveData_) {
        // A new builder is created for each trigger value, so every value starts a fresh request;
        // switchMap then detaches the previous source, and observers see only the latest request's
        // result.
        liveData {
            val result = try {
                val r = repository.smsTpl(it)
                // checkAuth runs before the success wrap, so a response it rejects by throwing is
                // emitted as a failure.
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            // Emits once per request, with no loading value before it.
            emit(result)
        }
    }

    //response
    var createMsgTplLiveData = Transformations.switchMap(createMsgTplLiveData_) {
        liveData {
            val result = try {
                val r = repository.createSmsTpl(it)
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }

    //response
    var updateMsgTplLiveData = Transformations.switchMap(updateMsgTplLiveData_) {
        liveData {
            val result = try {
                val r = repository.updateTpl(it)
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }

    //response
    var deleteMsgTplLiveData = Transformations.switchMap(deleteMsgTplLiveData_) {
        liveData {
            val result = try {
                val r = repository.delSmsTpl(it)
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }

    /**
     * Fed by requestSignatureTpl, which builds the same list URL as requestTpl; the separate
     * trigger sends the result to different observers.
     */
    var requestSignatureTplLiveData = Transformations.switchMap(requestSignatureTplLiveData_) {
        liveData {
            val result = try {
                val r = repository.signatureTpl(it)
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }

    var requestSelfSignatureTplLiveData = Transformations.switchMap(requestSelfSignatureTplLiveData_) {
        liveData {
            val result = try {
                val r = repository.selfSignatureTpl(it)
                GlobalUtil.checkAuth(r)
                Result.success(r)
            } catch (e: Exception) {
                Result.failure<RequestResultModel>(e)
            }
            emit(result)
        }
    }

    /**
     * Example: type=1 and auditState=0 give ".../list?type=1&auditState=0", with the values
     * appended as they are.
     */
    fun requestTpl(type: Int, auditState: Int) {
        val requestPath =
            "https://api.notify.example/api/notify/template/v1.0/list" + "?type=${type}" + "&auditState=${auditState}"
        logD("请求地址:", requestPath)
        // Assigning value must happen on the main thread, as LiveData requires for setValue.
        requestMsgTplLiveData_.value = requestPath
    }

    fun requestSignatureTpl(type: Int, auditState: Int) {
        val requestPath =
            "https://api.notify.example/api/notify/template/v1.0/list" + "?type=${type}" + "&auditState=${auditState}"
        logD("请求地址:", requestPath)
        requestSignatureTplLiveData_.value = requestPath
    }


    /**
     * The same model object is both sent to the trigger and serialized for the log.
     */
    fun createSmsTpl(tpl: RequestCSTplModel) {
        createMsgTplLiveData_.value = tpl
        logD("请求model:", GlobalUtil.gson.toJson(tpl))
    }

    fun updateTpl(tpl: RequestUpdateTplModel) {
        logD("请求model:", GlobalUtil.gson.toJson(tpl))
        updateMsgTplLiveData_.value = tpl
    }

    /**
     * Example: sId 42 gives ".../del?id=42", which reaches delSmsTpl through the delete trigger.
     */
    fun deleteSmsTpl(sId: Long) {
        val requestPath =
            "https://api.notify.example/api/notify/template/v1.0/del" + "?id=${sId}"
        logD("请求地址:", requestPath)
        deleteMsgTplLiveData_.value = requestPath
    }

    /**
     * Takes no filters; the sign list URL is fixed.
     */
    fun requestSelfSignatureTpl() {
        val requestPath =
            "https://api.notify.example/api/notify/template/v1.0/sign/list"
        logD("请求地址:", requestPath)
        requestSelfSignatureTplLiveData_.value = requestPath
    }
}
