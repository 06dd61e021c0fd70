/*
 * Turns one-shot request calls from screens into observable results for SMS sending, call and SMS
 * records, statistics, the pickup-reminder ("催件") items, invite figures and saved messages. Each
 * public method writes its argument, or an address string it builds, into a private
 * MutableLiveData trigger. A matching public LiveData, built with Transformations.switchMap, hands
 * each trigger value to a function object constructed with the shared repository and exposes the
 * LiveData of Result that the function returns. Because switchMap drops the previous inner source
 * when a new value arrives, observers get only the latest request's result. Triggers are set
 * through setValue, so every method here must be called on the main thread.
 */
package com.brilalor.pigeon.network.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logD
import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.model.InviteRanking
import com.brilalor.pigeon.model.InviteRencentModel
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.ResendForStyleModelRequest
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * 短信相关ViewModel
 */
class MessageViewModel(repository: MessageRepository) : ViewModel() {
    /**
     * Trigger for sending. Setting it with the same model again still dispatches, so sendMsg can
     * repeat an identical request.
     */
    private val sendMsgLiveData_ = MutableLiveData<RequestMsgModel>()
    /**
     * Declared right after its trigger. Kotlin initializes properties from top to bottom, so the
     * source passed to switchMap must already exist at this point.
     */
    var sendMsgLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(sendMsgLiveData_, SendMsgLiveDataFunction(repository))


    /**
     * The record and search triggers take a SearchModel, and each one feeds its own result
     * property further down.
     */
    private val smsRecordLiveData_ = MutableLiveData<SearchModel>()
    var smsRecordLiveData: LiveData<Result<SmsRecordModel>> =
        Transformations.switchMap(smsRecordLiveData_, SmsRecordLiveDataFunction(repository))

    /**
     * The result properties for these triggers are declared near the end of the class, after every
     * trigger has been initialized.
     */
    private val callRecordLiveData_ = MutableLiveData<SearchModel>()
    private val setCurrentNoLiveData_ = MutableLiveData<RequestSetCurrentNoModel>()
    private val smsStatiscLiveData_ = MutableLiveData<RequestMsgStatiscModel>()
    private val callStatiscLiveData_ = MutableLiveData<RequestMsgStatiscModel>()
    private val smsSearchLiveData_ = MutableLiveData<SearchModel>()
    private val callSearchLiveData_ = MutableLiveData<SearchModel>()
    /**
     * Holds a single message id for a resend, rather than a request model.
     */
    private val reSendMsgLiveData_ = MutableLiveData<Long>()

     //催件相关 start
     private val requestCollectionLiveData_= MutableLiveData<CollectionRequestModel>()
     /**
      * Several reminder triggers carry a complete address string that the calling method has
      * already built from an id, so the mapping functions receive a string, not an id.
      */
     private  val requestCollectionItemDetailLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemPickLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemUnPickLiveData_= MutableLiveData<String>()
     private  val requestCollectionItemPicLiveData_= MutableLiveData<CollectionRequestPic>()
     private  val requestCollectionItemFindPicLiveData_= MutableLiveData<String>()
     /**
      * Carries a whole list of ids, so several reminders are resent with one trigger value.
      */
     private  val requestCollectionResendMsgLiveData_= MutableLiveData<ArrayList<Long>>()
    // 催件相关 end
    // 统计相关 start
    private  val rencentInviteLiveData_= MutableLiveData<String>()
    /**
     * The invite triggers hold fixed address strings. Calling the same getter again re-triggers
     * its request, because setValue dispatches even an unchanged value.
     */
    private  val rankingInviteLiveData_= MutableLiveData<String>()
    private  val myIncomeInviteLiveData_= MutableLiveData<String>()
    private  val checkScanPhoneLiveData_= MutableLiveData<String>()
    // 统计相关 end

    private  val savedMsgListData_= MutableLiveData<RequestSavedMsgListModel>()
    /**
     * Typed Any because its value only signals that a fetch is wanted.
     */
    private  val savedMsgGroupListData_= MutableLiveData<Any>()



    private  val deleteSavedMsgData_= MutableLiveData<String>()
    private  val savedMsgDetailData_= MutableLiveData<String>()


    /**
     * Holds the edited saved message itself; updateSavedMsgData sends it on to the repository
     * mapping.
     */
    private  val updateSavedMsgData_= MutableLiveData<SavedMsgModel.SavedMsg>()
    private  val sendSavedMsgData_ = MutableLiveData<String>()
    private  val resendForStyleData_= MutableLiveData<ResendForStyleModelRequest>()

    /**
     * Each call posts the same constant address, so repeated calls act as refreshes, and switchMap
     * abandons any earlier request still in flight.
     */
    fun getRencentInvite(){
        rencentInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/rencentInvite"
    }

    fun getRankingInvite(){
        rankingInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/ranking"
    }
    fun getMyIncomeInvite(){
        myIncomeInviteLiveData_.value= "https://api.sample-service.example/api/InviteUser/myIncome"
    }
    /**
     * The phone number is inserted as the last path segment without escaping, so the address
     * contains whatever characters the caller passes.
     */
    fun getCheckScanPhone(phone:String){
        checkScanPhoneLiveData_.value= "https://api.sample-service.example/api/notify/item/check/$phone"
    }
    /**
     * The trigger is set before the model is logged. Logging is only a side effect and does not
     * change the value that is dispatched.
     */
    fun getSavedMsgList(model: RequestSavedMsgListModel) {
        savedMsgListData_.value = model
        logD("获取预存发送列表model:",GlobalUtil.gson.toJson(model))
    }
     /**
      * Posts a fixed value on every call, so each call restarts the group-list request through
      * savedMsgGroupListData.
      */
     fun getSavedMsgGroupList() {
         savedMsgGroupListData_.value = ""
     }

    /**
     * The id is logged through Gson, which writes a String as a quoted JSON string.
     */
    fun deleteSavedMsg(model: String) {
        deleteSavedMsgData_.value = model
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
    fun resendForStyle(model: ResendForStyleModelRequest){
        // Unlike most setters here, this one writes no log line.
        resendForStyleData_.value = model
    }
    /**
     * Observers of sendMsgLiveData receive the outcome. If a second sendMsg comes before the first
     * result, only the second result reaches them.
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

    /**
     * The id is logged with toString, since it is a plain number rather than a model.
     */
    fun reSendMsg(smsId: Long) {
        reSendMsgLiveData_.value = smsId
        logD("请求model:",smsId.toString())
    }

    fun notifyItemSearch(model: CollectionRequestModel) {
        requestCollectionLiveData_.value = model
        logD("请求model:",GlobalUtil.gson.toJson(model))
    }

    /**
     * Builds the address from notifyId. For example, notifyId 42 gives an address whose last path
     * segment is 42, and the detail mapping then fetches from it.
     */
    fun notifyItemDetail(notifyId: Long) {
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

    /**
     * The evidence value is inserted directly as the last path segment of the picture lookup
     * address.
     */
    fun notifyItemFindPic(evidence: String?) {
        requestCollectionItemFindPicLiveData_.value = "https://api.sample-service.example/api/notify/item/pic/$evidence"
    }

    /**
     * The list instance is stored as it is given, so changing it after this call changes the value
     * that the trigger holds.
     */
    fun resendMsgV2(model: ArrayList<Long>) {
        requestCollectionResendMsgLiveData_.value = model
        logD("重发催件model:",GlobalUtil.gson.toJson(model))
    }

    /**
     * From here on, each result property pairs one trigger declared above with a mapping object
     * built from the repository. The name of the pairing is the only link between a setter and the
     * result to observe.
     */
    var setCurrentNoLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(setCurrentNoLiveData_, SetCurrentNoLiveDataFunction(repository))

    var smsStatiscLiveData: LiveData<Result<MsgStatiscModel>> =
        Transformations.switchMap(smsStatiscLiveData_, SmsStatiscLiveDataMapper(repository))

    var callStatiscLiveData: LiveData<Result<MsgStatiscModel>> =
        Transformations.switchMap(callStatiscLiveData_, CallStatiscLiveDataFunction(repository))

    var callRecordLiveData: LiveData<Result<SmsRecordModel>> =
        Transformations.switchMap(callRecordLiveData_, CallRecordLiveDataFunction(repository))

    var smsSearchLiveData: LiveData<Result<SmsRecordModel>> =
        Transformations.switchMap(smsSearchLiveData_, SmsSearchLiveDataFunction(repository))

    var callSearchLiveData: LiveData<Result<SmsRecordModel>> =
        Transformations.switchMap(callSearchLiveData_, CallSearchLiveDataFunction(repository))

    /**
     * Follows reSendMsgLiveData_, so reSendMsg(id) produces a RequestResultModel result here.
     */
    var reSendMsgLiveData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(reSendMsgLiveData_, ReSendMsgDataMapper(repository))
    var savedMsgListData: LiveData<Result<SavedMsgListModel>> =
        Transformations.switchMap(savedMsgListData_, SavedMsgListLiveDataFunction(repository))

    /**
     * Restarts on every getSavedMsgGroupList call, whatever value that call posts.
     */
    var savedMsgGroupListData: LiveData<Result<SavedMsgGroupListModel>> =
        Transformations.switchMap(savedMsgGroupListData_, SavedMsgGroupListLiveDataFunction(repository))
    var deleteSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(deleteSavedMsgData_, DeleteSavedMsgDataFunction(repository))
    var savedMsgDetailData: LiveData<Result<SavedMsgModel>> =
        Transformations.switchMap(savedMsgDetailData_, SavedMsgDetailLiveDataFunction(repository))


    var updateSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(updateSavedMsgData_, UpdateSavedMsgDataMapper(repository))
    var sendSavedMsgData: LiveData<Result<RequestResultModel>> =
        Transformations.switchMap(sendSavedMsgData_, SendSavedMsgDataFunction(repository))


    /**
     * Driven by notifyItemSearch. A new search replaces the previous one, so a slow older result
     * is never delivered after a newer search has started.
     */
    var requestCollectionLiveData: LiveData<Result<CollectionModule>> =
        Transformations.switchMap(requestCollectionLiveData_, RequestCollectionLiveData(repository))

    var requestCollectionItemPicLiveData: LiveData<Result<CollectionItemPick>> =
        Transformations.switchMap(requestCollectionItemPicLiveData_, RequestCollectionItemPicLiveData(repository))

    var requestCollectionItemDetailLiveData: LiveData<Result<CollectionItemDetail>> =
        Transformations.switchMap(requestCollectionItemDetailLiveData_, CollectionItemDetailMapper(repository))

    var requestCollectionItemPickLiveData: LiveData<Result<CollectionItemPick>> =
        Transformations.switchMap(requestCollectionItemPickLiveData_, RequestCollectionItemPickLiveData(repository))

    var requestCollectionItemUnPickLiveData: LiveData<Result<CollectionItemPick>> =
        Transformations.switchMap(requestCollectionItemUnPickLiveData_, RequestCollectionItemUnPickLiveData(repository))

    var requestCollectionItemFindPicLiveData: LiveData<Result<CollectionItemFindPic>> =
        Transformations.switchMap(requestCollectionItemFindPicLiveData_, RequestCollectionItemFindPicLiveData(repository))
    /**
     * Driven by resendMsgV2 with a list of ids.
     */
    var requestCollectionResendMsgLiveData: LiveData<Result<CollectionItemFindPic>> =
        Transformations.switchMap(requestCollectionResendMsgLiveData_, CollectionResendMsgLiveDataFunction(repository))

    var recentInviteLiveData: LiveData<Result<InviteRencentModel>> =
        Transformations.switchMap(rencentInviteLiveData_, RecentInviteDataMapper(repository))
    var rankingInvitLiveData: LiveData<Result<InviteRanking>> =
        Transformations.switchMap(rankingInviteLiveData_, RankingInvitDataMapper(repository))

    var myIncomeInviteData: LiveData<Result<InviteMyIncom>> =
        Transformations.switchMap(myIncomeInviteLiveData_, MyIncomeInviteDataMapper(repository))
    var checkScanPhoneLiveData: LiveData<Result<CheckScanPhoneModel>> =
        Transformations.switchMap(checkScanPhoneLiveData_, CheckScanPhoneLiveDataFunction(repository))
    /**
     * Driven by resendForStyle. Like every result property, it runs its mapping only while it has
     * an active observer, and then uses the latest trigger value.
     */
    var resendForStyleData: LiveData<Result<ResendForStyleModel>> =
        Transformations.switchMap(resendForStyleData_, ResendForStyleLiveDataFunction(repository))

}
