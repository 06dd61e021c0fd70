/*
 * Wraps the backend's HTTP endpoints as suspend functions, one per operation, to be called from
 * coroutines. Each function either takes a full URL from the caller or builds one from a fixed
 * address plus values from its argument. It then hands the URL, and any body, to a Retrofit
 * service proxy and suspends in await until the call finishes, returning the parsed body. The four
 * proxies are created once per instance. The companion's instance getter builds that single
 * instance on first use and returns it afterwards, so all callers share the same proxies.
 */
package com.brilalor.pigeon.network

import com.brilalor.pigeon.model.BillModel
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.model.InviteRanking
import com.brilalor.pigeon.model.InviteRencentModel
import com.brilalor.pigeon.model.MessageModel
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.model.PageQueryParam
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.model.UserAccountInfoResultModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.network.api.InfoMsgPageService
import com.brilalor.pigeon.network.api.MessageService
import com.brilalor.pigeon.network.api.MsgTplService
import com.brilalor.pigeon.network.api.UserAuthService
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.model.RequestCVTplModel
import com.brilalor.pigeon.network.model.RequestCancelPayModel
import com.brilalor.pigeon.network.model.RequestChargePreviewModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.model.RequestPayModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSelfSignatureModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.model.RequestSmsEvalNumModel
import com.brilalor.pigeon.network.model.RequestUpdateTplModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.model.RequestVipPayModel
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.model.ResultChargePreviewModel

import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.await

class MicroLogicNetwork {

    /**
     * Built by ServiceCreator, while the three proxies below come from MIServiceCreator; only
     * fetchDaily uses this one.
     */
    private val messageInfoPageService = ServiceCreator.create(InfoMsgPageService::class.java)
    /**
     * Serves the captcha, register, login and password retrieval calls.
     */
    private val userRegisterService = MIServiceCreator.create(UserAuthService::class.java)

    /**
     * Serves templates, signatures, account info, payment, bills and most coupon lists.
     */
    private val msgTplService = MIServiceCreator.create(MsgTplService::class.java)
    /**
     * Despite its name this is the MessageService proxy: sending, records, statistics, VIP,
     * collection items, saved messages and invites go through it.
     */
    private val messageTplService = MIServiceCreator.create(MessageService::class.java)


    /**
     * Every wrapper here suspends in retrofit2's await until the Call completes and returns the
     * deserialized body. A non-2xx response is thrown as HttpException, so failures reach the
     * caller as exceptions rather than as return values.
     */
    suspend fun fetchDaily(url: String): MessageModel {
        return messageInfoPageService.getMessageInfo(url).await()
    }

    suspend fun fetchSmsCaptcha(url: String): CaptchaModel {
        return userRegisterService.getSmsCaptcha(url).await()
    }

    suspend fun fetchImgCaptcha(url: String): CaptchaModel {
        return userRegisterService.getImgCaptcha(url).await()
    }

    /**
     * Unlike the URL-taking calls around it, register and password retrieval post the request
     * model to a fixed address.
     */
    suspend fun doRegister(requestModel: RequestUserModel): UserLoginResultModel {
        return userRegisterService.userRegister("https://gateway.example/auth-expm/auth/fastRegister", requestModel).await()
    }
    suspend fun doLogin(url: String): UserLoginResultModel {
        return userRegisterService.userLogin(url).await()
    }
    suspend fun doRetrievePwd(requestModel: RequestUserModel): RequestResultModel {
        return userRegisterService.retrievePwd("https://gateway.example/auth-expm/auth/rpwd", requestModel).await()
    }

    suspend fun fetchSmsTpl(url: String): TplAndSignatureModel {
        return msgTplService.fetchSmsTpl(url).await()
    }
    suspend fun fetchSelfSmsTpl(url: String): TplAndSignatureModel {
        return msgTplService.fetchSelfSmsTpl(url).await()
    }
    /**
     * Create and update both post their model to fixed addresses under the same template path;
     * only the last segment, add or update, differs.
     */
    suspend fun fetchCreateSmsTpl(model: RequestCSTplModel): RequestResultModel {
        return msgTplService.fetchCreateSmsTpl(
            "https://backend.example/api/notify/template/v1.0/add",
            model
        )
            .await()
    }
    suspend fun fetchUpdateTpl(model: RequestUpdateTplModel): RequestResultModel {
        return msgTplService.fetchUpdateTpl(
            "https://backend.example/api/notify/template/v1.0/update",
            model
        )
            .await()
    }

    suspend fun fetchDelSmsTpl(url: String): RequestResultModel {
        return msgTplService.fetchDelSmsTpl(url).await()
    }

    suspend fun fetchCreateCallTpl(model: RequestCVTplModel): RequestResultModel {
        return msgTplService.fetchCreateCallTpl("https://gateway.example/expm/voice/newSelfVoice", model.name, model.contentTxt, model.isTts,
            MultipartBody.Part.createFormData("voice", model.voice?.name, RequestBody.create(MediaType.parse("audio/*"), model.voice))
        ).await()
    }

    suspend fun fetchDelCallTpl(url: String): RequestResultModel {
        return msgTplService.fetchDelTpl(url).await()
    }
    suspend fun fetchSignatureTpl(url: String): TplAndSignatureModel {
        return msgTplService.fetchSignatureTpl(url).await()
    }
    suspend fun userAccountInfo(url: String): UserAccountInfoResultModel {
        return msgTplService.userAccountInfo(url).await()
    }
    suspend fun userInfoReload(url: String): UserLoginResultModel {
        return msgTplService.userInfoReload(url).await()
    }
    suspend fun userPay(model: RequestPayModel): PayRequestResultModel {
        return msgTplService.userPay("https://backend.example/api/user/charge/v1.0/fill", model).await()
    }

    suspend fun cancelPay(model: RequestCancelPayModel): RequestResultModel {
        // Only model.data is sent. The !! throws NullPointerException before any request is made
        // when data is null.
        return msgTplService.cancelPay("https://gateway.example/expm/pay/cancelPay", model.data!!).await()
    }

    suspend fun fetchBill(model: PageQueryParam): BillModel {
        // Only page.current reaches the query. With current 2 the address ends in list?current=2;
        // if page is null, the template writes current=null.
        return msgTplService.fetchBill("https://backend.example/api/userdetail/v1.0/list?current=${model.page?.current}").await()
    }

    /**
     * The three coupon lists hit different endpoints: filtered by VIP flag, by state, or by
     * usability for an amount.
     */
    suspend fun fetchCouponList(isVip:Int): RequestCouponListModel {
        return msgTplService.fetchCouponList("https://backend.example/api/coupon/v1.0/listbyvip?isVip=$isVip").await()
    }
    suspend fun fetchCouponListByType(state:Int): RequestCouponListModel {
        return msgTplService.fetchCouponListByType("https://backend.example/api/coupon/v1.0/listbystate?state=$state").await()
    }
    suspend fun fetchCouponListToPay(amount:Int): RequestCouponListModel {
        // Amount 100 gives listUsable?amount=100.
        return msgTplService.fetchCouponListToPay("https://backend.example/api/coupon/v1.0/listUsable?amount=$amount").await()
    }

    suspend fun smsEvalNum(fillAmt:Int): RequestSmsEvalNumModel {
        // A fill amount of 50 gives evalNum?fillAmt=50.
        return msgTplService.smsEvalNum("https://backend.example/api/user/charge/v1.0/evalNum?fillAmt=$fillAmt").await()
    }

    suspend fun sendMsg(model: RequestMsgModel): RequestResultModel {
        return messageTplService.sendMsg("https://backend.example/api/notify/v1.0/send", model).await()
    }
    suspend fun reSendMsg(smsId: Long): RequestResultModel {
        // The message id goes in the query, so id 7 gives resend?smsId=7.
        return messageTplService.reSendMsg("https://backend.example/api/notify/v1.0/resend?smsId=$smsId").await()
    }

    suspend fun setCurrentNo(model:RequestSetCurrentNoModel): RequestResultModel {
        return messageTplService.setCurrentNo("https://backend.example/api/notify/template/v1.0/setCurrentNo", model).await()
    }

    suspend fun smsRecord(model:SearchModel): SmsRecordModel {
        // smsRecord and callRecord build the same list query and differ only in the service method
        // called. With pageIndex 1, channelType 2 and searchType 0 the query reads
        // pageIndex=1&channelType=2&searchType=0.
        return messageTplService.smsRecord("https://backend.example/api/notify/v1.0/list?pageIndex=${model.pageIndex}&channelType=${model.channelType}&searchType=${model.searchType}").await()
    }

    suspend fun smsSearch(model:SearchModel): SmsRecordModel {
        // smsSearch and callSearch put the free text search in place of searchType; the template
        // inserts it as-is.
        return messageTplService.smsSearch("https://backend.example/api/notify/v1.0/list?pageIndex=${model.pageIndex}&channelType=${model.channelType}&search=${model.search}").await()
    }

    suspend fun smsStatisc(model: RequestMsgStatiscModel): MsgStatiscModel {
        // smsStatisc and callStatisc post the same model type to the same statistics address; any
        // difference lies in the service methods they call.
        return messageTplService.smsStatisc("https://backend.example/api/statistics/v1.0/detail",model).await()
    }

    suspend fun callStatisc(model: RequestMsgStatiscModel): MsgStatiscModel {
        return messageTplService.callStatisc("https://backend.example/api/statistics/v1.0/detail",model).await()
    }

    suspend fun callRecord(model:SearchModel): SmsRecordModel {
        return messageTplService.callRecord("https://backend.example/api/notify/v1.0/list?pageIndex=${model.pageIndex}&channelType=${model.channelType}&searchType=${model.searchType}").await()
    }

    suspend fun callSearch(model:SearchModel): SmsRecordModel {
        return messageTplService.callSearch("https://backend.example/api/notify/v1.0/list?pageIndex=${model.pageIndex}&channelType=${model.channelType}&search=${model.search}").await()
    }

    suspend fun chargePreview(model:RequestChargePreviewModel): ResultChargePreviewModel {
        // Amount 100 with couponNo A1 gives preview?amount=100&couponNo=A1; a null couponNo
        // appears as the text null.
        return messageTplService.chargePreview("https://backend.example/api/user/charge/v1.0/preview?amount=${model.amount}&couponNo=${model.couponNo}").await()
    }

    suspend fun acquireCoupon(model: RequestAcquireCouponModel): ResultAcquireCouponModel {
        return messageTplService.acquireCoupon("https://backend.example/api/coupon/v1.0/acquire", model).await()
    }

    suspend fun checkVIP(): RequestIsVIPModel {
        // Takes no arguments; VIP status is read from the user info endpoint.
        return messageTplService.checkVIP("https://backend.example/api/user/v1.0/info").await()
    }

    suspend fun fetchTempleCouponList(applyUser:Int): RequestCouponListModel {
        // Goes through msgTplService with applyUser in the query, e.g. applyUser 1 gives
        // listbyapplyuser?applyUser=1.
        return msgTplService.fetchTempleCouponList("https://backend.example/api/coupon/type/v1.0/listbyapplyuser?applyUser=$applyUser").await()
    }
    suspend fun vipType(): RequestVipTypeModel {
        return messageTplService.vipType("https://backend.example/api/user/vip/v1.0/list").await()
    }

    suspend fun vipPay(model: RequestVipPayModel): PayRequestResultModel {
        return messageTplService.vipPay("https://backend.example/api/user/vip/v1.0/purchase", model).await()
    }
    suspend fun fetchSelfSignatureTpl(url: String): RequestSelfSignatureModel {
        return msgTplService.fetchSelfSignatureTpl(url).await()
    }

    /**
     * The collection item calls take caller-built URLs; search and pic also send a request model.
     */
    suspend fun notifyItemSearch(url: String,model: CollectionRequestModel): CollectionModule {
        return messageTplService.notifyItemSearch(url,model).await()
    }
    suspend fun notifyItemDetail(url: String): CollectionItemDetail {
        return messageTplService.notifyItemDetail(url).await()
    }
    suspend fun notifyItemPick(url: String): CollectionItemPick {
        return messageTplService.notifyPick(url).await()
    }

    suspend fun notifyItemPic(url: String,model: CollectionRequestPic): CollectionItemPick {
        return messageTplService.notifyPic(url,model).await()
    }

    suspend fun notifyItemFindPic(url: String): CollectionItemFindPic {
        return messageTplService.notifyFindPic(url).await()
    }

    /**
     * The list of ids is passed to the service together with the caller's URL.
     */
    suspend fun resendMsgV2(url: String,module: ArrayList<Long>): CollectionItemFindPic {
        return messageTplService.resendMsgV2(url,module).await()
    }

    suspend fun savedMsgList(module: RequestSavedMsgListModel): SavedMsgListModel {
        // The filter model is posted to the fixed saved-message list address.
        return messageTplService.savedMsgList("https://backend.example/api/msg/preSend/list",module).await()
    }
    // module is not sent; the group list takes no parameters
    suspend fun savedMsgGroupList(module: Any): SavedMsgGroupListModel {
        return messageTplService.savedMsgGroupList("https://backend.example/api/msg/group/list").await()
    }
    suspend fun deleteSavedMsg(module: String): RequestResultModel {
        // The id string is concatenated unchanged, so "42" gives delete/byId?id=42; savedMsgDetail
        // and sendSavedMsg build their URLs the same way.
        return messageTplService.deleteSavedMsg("https://backend.example/api/msg/preSend/delete/byId?id="+module).await()
    }
    suspend fun savedMsgDetail(module: String): SavedMsgModel {
        return messageTplService.savedMsgDetail("https://backend.example/api/msg/preSend/get/byId?id="+module).await()
    }
    suspend fun setSavedMsg(module: SavedMsgModel.SavedMsg): RequestResultModel {
        // Posts the whole SavedMsg object to the upsert address.
        return messageTplService.setSavedMsg("https://backend.example/api/msg/preSend/upsert",module).await()
    }
    suspend fun sendSavedMsg(module: String): RequestResultModel {
        return messageTplService.sendSavedMsg("https://backend.example/api/msg/send/byId?id="+module).await()
    }

    /**
     * The invite calls pass the caller's URL straight to the service.
     */
    suspend fun rencentInvite(url: String): InviteRencentModel {
        return messageTplService.rencentInvite(url).await()
    }
    suspend fun rankingInvite(url: String): InviteRanking {
        return messageTplService.rankingInvite(url).await()
    }
    suspend fun myIncomeInvite(url: String): InviteMyIncom {
        return messageTplService.myIncomeInvite(url).await()
    }

    suspend fun checkScanPhone(url: String): CheckScanPhoneModel {
        return messageTplService.checkScanPhone(url).await()
    }


    suspend fun resendForStyle(
        url: String,
        notifyItemId: Long,
        receievePhone: String,
        sendWay: Int
    ): ResendForStyleModel {
        // Each field is handed to the service as its own argument rather than in a model.
        return messageTplService.resendForStyle(url, notifyItemId, receievePhone, sendWay).await()
    }


    companion object {
        /**
         * Holds the single shared instance; null until instance is first read.
         */
        private var network: MicroLogicNetwork? = null
        val instance: MicroLogicNetwork
            get() {
                // Double-checked creation. The outer check skips locking once the instance exists,
                // and the inner check, under the class lock, stops two threads that both saw null
                // from creating two instances.
                if (network == null) {
                    synchronized(MicroLogicNetwork::class.java) {
                        if (network == null) {
                            network =
                                MicroLogicNetwork()
                        }
                    }
                }
                // No code shown here resets network to null, so it has been assigned by this
                // point.
                return network!!
            }

    }
}
