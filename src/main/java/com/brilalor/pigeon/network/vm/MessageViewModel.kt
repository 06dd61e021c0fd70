package com.brilalor.pigeon.network.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.model.RequestResultCollectionModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * 短信相关ViewModel
 */
class MessageViewModel(repository: MessageRepository) : ViewModel() {
    /**
     * Each private trigger below is set by one public method. Its switchMap result calls the
     * repository again for every value set, but only while that result is observed. A newer value
     * drops the previous repository LiveData, so a reply to an older request is no longer
     * delivered.
     */
    private val sendMsgLiveData_ = MutableLiveData<RequestMsgModel>()
    var sendMsgLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(sendMsgLiveData_) { model -> repository.sendMsg(model) }


    private val smsRecordLiveData_ = MutableLiveData<SearchModel>()
    var smsRecordLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(smsRecordLiveData_) { model -> repository.smsRecord(model) }

    private val callRecordLiveData_ = MutableLiveData<SearchModel>()
    private val setCurrentNoLiveData_ = MutableLiveData<RequestSetCurrentNoModel>()
    private val smsStatiscLiveData_ = MutableLiveData<RequestMsgStatiscModel>()
    private val callStatiscLiveData_ = MutableLiveData<RequestMsgStatiscModel>()
    private val smsSearchLiveData_ = MutableLiveData<SearchModel>()
    private val callSearchLiveData_ = MutableLiveData<SearchModel>()
    private val reSendMsgLiveData_ = MutableLiveData<Long>()

     //催件相关 start
     private val requestCollectionLiveData_= MutableLiveData<CollectionRequestModel>()
     /**
      * The notifyItem* methods put a complete URL into these triggers, not an id. The repository
      * is called with that string.
      */
     private  val requestCollectionItemDetailLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemPickLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemUnPickLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemPicLiveData_= MutableLiveData<CollectionRequestPic>()
     private  val requestCollectionItemFindPicLiveData_= MutableLiveData<String>()
     private  val requestCollectionResendMsgLiveData_= MutableLiveData<ArrayList<Long>>()
    // 催件相关 end
    // 统计相关 start
    private  val rencentInviteLiveData_= MutableLiveData<String>()
    /**
     * Like the collection triggers, these hold the full request URL that the repository is called
     * with.
     */
    private  val rankingInviteLiveData_= MutableLiveData<String>()
    private  val myIncomeInviteLiveData_= MutableLiveData<String>()
    private  val checkScanPhoneLiveData_= MutableLiveData<String>()
    // 统计相关 end

    private  val savedMsgListData_= MutableLiveData<RequestSavedMsgListModel>()
    /**
     * Typed as Any; the only value this class ever sets is the empty string.
     */
    private  val savedMsgGroupListData_= MutableLiveData<Any>()



    private  val deleteSavedMsgData_= MutableLiveData<String>()
    private  val savedMsgDetailData_= MutableLiveData<String>()


    private  val updateSavedMsgData_= MutableLiveData<SavedMsgModel.SavedMsg>()
    private  val sendSavedMsgData_ = MutableLiveData<String>()
    private  val resendForStyleData_= MutableLiveData<ResendForStyleModelRequest>()

    fun getRencentInvite(){
        // Each call sets the same URL again, and each one triggers a new request because setValue
        // does not skip equal values.
        rencentInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/rencentInvite"
    }

    fun getRankingInvite(){
        rankingInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/ranking"
    }
    fun getMyIncomeInvite(){
        myIncomeInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/myIncome"
    }
    fun getCheckScanPhone(phone:String){
        // phone is placed into the path as given, without any change.
        checkScanPhoneLiveData_.value= "https://api.sample-service.example/api/notify/item/check/$phone"
    }
    fun getSavedMsgList(model: RequestSavedMsgListModel) {
        savedMsgListData_.value = model
        logD("获取预存发送列表model:",GlobalUtil.gson.toJson(model))
    }
     fun getSavedMsgGroupList() {
         // The empty string only triggers the request and is what the repository receives.
         // setValue dispatches even an equal value, so every call asks for the group list again.
         savedMsgGroupListData_.value = ""
     }

    fun deleteSavedMsg(model: String) {
        deleteSavedMsgData_.value = model
        // For a String model, gson logs a quoted JSON string, so an id 12 is logged as "12" with
        // the quotes.
        logD("删除预存发送model:",GlobalUtil.gson.toJson(model))
    }
    fun getSavedMsgDetail(model: String) {
        savedMsgDetailData_.value = model
        logD("获取预存发送详情model:",GlobalUtil.gson.toJson(model))
    }
    fun setSavedMsg(model: SavedMsgModel.SavedMsg) {
        updateSavedMsgData_.value = model
        logD("更新预存发送详情model:",GlobalUtil.gson.toJson(model))
    }
    fun sendSavedMsg(model: String) {
        sendSavedMsgData_.value = model
        logD("发送预存发送信息model:",GlobalUtil.gson.toJson(model))
    }
    /**
     * Unlike the other request methods, this one sets its trigger without logging.
     */
    fun resendForStyle(model: ResendForStyleModelRequest){
        resendForStyleData_.value = model
    }
    /**
     * setValue must run on the main thread, so all the request methods here are for the main
     * thread only. When an observer is attached, assigning the value starts the repository call
     * before the log line that follows.
     */
    fun sendMsg(model: RequestMsgModel) {
        sendMsgLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun setCurrentNo(model: RequestSetCurrentNoModel) {
        setCurrentNoLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun smsRecord(model: SearchModel) {
        smsRecordLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    /**
     * The call-record result is declared further down with the other results, so it is bound to
     * its trigger after every trigger exists.
     */
    fun callRecord(model: SearchModel) {
        callRecordLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun smsStatisc(model: RequestMsgStatiscModel) {
        smsStatiscLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun callStatisc(model: RequestMsgStatiscModel) {
        callStatiscLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun smsSearch(model: SearchModel) {
        smsSearchLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun callSearch(model: SearchModel) {
        callSearchLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun reSendMsg(smsId: Long) {
        // The id is logged as plain text rather than as JSON.
        reSendMsgLiveData_.value = smsId
        logD("请求model:",smsId.toString())
    }

    fun notifyItemSearch(model: CollectionRequestModel) {
        requestCollectionLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    fun notifyItemDetail(notifyId: Long) {
        // notifyId is written in decimal, so 42 gives a path ending in detail/42.
        requestCollectionItemDetailLiveData_.value = "https://api.sample-service.example/api/notify/item/detail/$notifyId"
    }

    fun notifyItemPick(notifyId: Long) {
        requestCollectionItemPickLiveData_.value = "https://api.sample-service.example/api/notify/item/pick/$notifyId"
    }

    fun notifyItemUnPick(notifyId: Long) {
        requestCollectionItemUnPickLiveData_.value = "https://api.sample-service.example/api/notify/item/unpick/$notifyId"
    }

    fun notifyItemPic(model: CollectionRequestPic) {
        requestCollectionItemPicLiveData_.value = model
        logD("取件拍照请求model:",GlobalUtil.gson.toJson(model))
    }

    fun notifyItemFindPic(evidence: String?) {
        // A null evidence is written into the path as the text "null", giving a path ending in
        // pic/null.
        requestCollectionItemFindPicLiveData_.value = "https://api.sample-service.example/api/notify/item/pic/$evidence"
    }

    fun resendMsgV2(model: ArrayList<Long>) {
        // The list object is passed on as it is. Changing it after this call changes what the
        // repository receives if the trigger fires again.
        requestCollectionResendMsgLiveData_.value = model
        logD("重发催件model:",GlobalUtil.gson.toJson(model))
    }

    /**
     * Properties are initialized in declaration order, so these results must stay below the
     * triggers they read. If one were moved above its trigger, switchMap would receive a trigger
     * that is still null.
     */
    var setCurrentNoLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(setCurrentNoLiveData_) { model -> repository.setCurrentNo(model) }

    var smsStatiscLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(smsStatiscLiveData_) { model -> repository.smsStatisc(model) }

    var callStatiscLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(callStatiscLiveData_) { model -> repository.callStatisc(model) }

    var callRecordLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(callRecordLiveData_) { model -> repository.callRecord(model) }

    var smsSearchLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(smsSearchLiveData_) { model -> repository.smsSearch(model) }

    var callSearchLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(callSearchLiveData_) { model -> repository.callSearch(model) }

    /**
     * The repository receives the bare smsId, not a URL.
     */
    var reSendMsgLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(reSendMsgLiveData_) { smsId -> repository.reSendMsg(smsId) }
    var savedMsgListData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(savedMsgListData_) { model -> repository.savedMsgList(model) }

    var savedMsgGroupListData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(savedMsgGroupListData_) { model -> repository.savedMsgGroupList(model) }
    var deleteSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(deleteSavedMsgData_) { model -> repository.deleteSavedMsg(model) }
    var savedMsgDetailData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(savedMsgDetailData_) { model -> repository.savedMsgDetail(model) }


    var updateSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(updateSavedMsgData_) { model -> repository.updateSavedMsg(model) }
    var sendSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(sendSavedMsgData_) { model -> repository.sendSavedMsg(model) }


    var requestCollectionLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionLiveData_) { model -> repository.requestCollection(model) }

    var requestCollectionItemPicLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionItemPicLiveData_) { model -> repository.requestCollectionItemPic(model) }

    var requestCollectionItemDetailLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionItemDetailLiveData_) { url -> repository.requestCollectionItemDetail(url) }

    var requestCollectionItemPickLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionItemPickLiveData_) { url -> repository.requestCollectionItemPick(url) }

    var requestCollectionItemUnPickLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionItemUnPickLiveData_) { url -> repository.requestCollectionItemUnPick(url) }

    var requestCollectionItemFindPicLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionItemFindPicLiveData_) { url -> repository.requestCollectionItemFindPic(url) }
    var requestCollectionResendMsgLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(requestCollectionResendMsgLiveData_) { model -> repository.requestCollectionResendMsg(model) }

    var recentInviteLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(rencentInviteLiveData_) { url -> repository.recentInvite(url) }
    var rankingInvitLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(rankingInviteLiveData_) { url -> repository.rankingInvit(url) }

    var myIncomeInviteData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(myIncomeInviteLiveData_) { url -> repository.myIncomeInvite(url) }
    var checkScanPhoneLiveData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(checkScanPhoneLiveData_) { url -> repository.checkScanPhone(url) }
    /**
     * This is the last result declared, and its trigger is declared above all of these results.
     */
    var resendForStyleData: LiveData<Result<RequestResultCollectionModel>> =
        Transformations.switchMap(resendForStyleData_) { model -> repository.resendForStyle(model) }

}
