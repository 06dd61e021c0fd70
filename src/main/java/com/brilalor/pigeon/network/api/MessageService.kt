/*
 * Declares the message, invitation, record, saved-phrase, resend, collection, recharge and VIP
 * endpoints as one Retrofit interface. Every method takes its address through @Url, so the caller
 * builds the path and any query string; resendForStyle also appends three named query parameters.
 * The four record and search calls share SmsRecordModel, and the two statistics calls share
 * RequestMsgStatiscModel and MsgStatiscModel, so one model serves each group. Each method returns
 * a Call that sends nothing until execute or enqueue is called, and a Call can run only once.
 */
package com.brilalor.pigeon.network.api

import com.brilalor.pigeon.model.CheckScanPhoneModel
import com.brilalor.pigeon.model.CollectionItemDetail
import com.brilalor.pigeon.model.CollectionItemFindPic
import com.brilalor.pigeon.model.CollectionItemPick
import com.brilalor.pigeon.model.CollectionModule
import com.brilalor.pigeon.model.InviteMyIncom
import com.brilalor.pigeon.model.InviteRanking
import com.brilalor.pigeon.model.InviteRencentModel
import com.brilalor.pigeon.model.MsgStatiscModel
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.model.ResendForStyleModel
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel
import com.brilalor.pigeon.network.model.RequestVipPayModel
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.model.ResultChargePreviewModel
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * API
 */
interface MessageService {
    /**
     * The three invitation calls differ only in the address passed and in the model the reply is
     * read into.
     */
    @GET
    fun rencentInvite(@Url url: String): Call<InviteRencentModel>

    @GET
    fun myIncomeInvite(@Url url: String): Call<InviteMyIncom>

    /**
     * Ranking reads into InviteRanking, and none of the invitation calls sends a body or adds
     * parameters of its own.
     */
    @GET
    fun rankingInvite(@Url url: String): Call<InviteRanking>

    /**
     * 短信记录
     */
    @GET
    fun smsRecord(@Url url: String): Call<SmsRecordModel>

    /**
     *来电记录
     */
    @GET
    fun callRecord(@Url url: String): Call<SmsRecordModel>

    /**
     *电话搜索
     */
    @GET
    fun callSearch(@Url url: String): Call<SmsRecordModel>

    /**
     *短信搜索
     */
    @GET
    fun smsSearch(@Url url: String): Call<SmsRecordModel>

    //短信统计
    @POST
    fun smsStatisc(@Url url: String, @Body info: RequestMsgStatiscModel): Call<MsgStatiscModel>

    //来电统计
    @POST
    fun callStatisc(@Url url: String, @Body info: RequestMsgStatiscModel): Call<MsgStatiscModel>

    /**
     * 异步任务结果收集
     */
    @GET
    fun checkScanPhone(@Url url: String): Call<CheckScanPhoneModel>

    //保存为常用语
    @POST
    fun setSavedMsg(@Url url: String, @Body module: SavedMsgModel.SavedMsg): Call<RequestResultModel>

    /**
     * Deletion is done through GET, so the saved phrase to delete has to be identified in the url
     * itself.
     */
    @GET
    fun deleteSavedMsg(@Url url: String): Call<RequestResultModel>

    /**
     * 常用语列表
     */
    @POST
    fun savedMsgList(@Url url: String, @Body module: RequestSavedMsgListModel): Call<SavedMsgListModel>

    /**
     * Unlike savedMsgList, which posts a RequestSavedMsgListModel, the group list takes nothing
     * but the address.
     */
    @GET
    fun savedMsgGroupList(@Url url: String): Call<SavedMsgGroupListModel>

    /**
     * 常用语详情
     */
    @GET
    fun savedMsgDetail(@Url url: String): Call<SavedMsgModel>

    /**
     * 常用语发送
     */
    @GET
    fun sendSavedMsg(@Url url: String): Call<RequestResultModel>

    /**
     * 补发
     */
    @POST
    fun resendMsgV2(@Url url: String, @Body module: ArrayList<Long>?): Call<CollectionItemFindPic>

    /**
     * This GET resend carries everything in the url and answers with a plain RequestResultModel,
     * whereas resendMsgV2 posts a list of ids, which may be null, and answers with
     * CollectionItemFindPic.
     */
    @GET
    fun reSendMsg(@Url url: String): Call<RequestResultModel>

    /**
     * 拿号
     */
    @POST
    fun notifyPick(@Url url: String): Call<CollectionItemPick>

    /**
     * 发送数字通知信息
     */
    @POST
    fun notifyPic(@Url url: String, @Body module: CollectionRequestPic): Call<CollectionItemPick>

    /**
     *采集数据查询
     */
    @GET
    fun notifyFindPic(@Url url: String): Call<CollectionItemFindPic>

    /**
     *采集数据详情
     */
    @GET
    fun notifyItemDetail(@Url url: String): Call<CollectionItemDetail>

    /**
     *采集数据搜索
     */
    @POST
    fun notifyItemSearch(@Url url: String, @Body module: CollectionRequestModel): Call<CollectionModule>

    /**
     * 立即充话费接口
     */
    @GET
    fun chargePreview(@Url url: String): Call<ResultChargePreviewModel>

    /**
     * 充话费接口
     */
    @POST
    fun vipPay(@Url url: String, @Body info: RequestVipPayModel): Call<PayRequestResultModel>

    /**
     * 下行验证码补发
     */
    @GET
    fun resendForStyle(@Url url: String, @Query("notifyItemId") notifyItemId : Long,
                       @Query("receievePhone") receievePhone : String, @Query("sendWay") sendWay : Int): Call<ResendForStyleModel>

    /**
     * 指定通道
     */
    @POST
    fun setCurrentNo(@Url url: String, @Body info: RequestSetCurrentNoModel): Call<RequestResultModel>

    /**
     * 检查VIP
     */
    @GET
    fun checkVIP(@Url url: String): Call<RequestIsVIPModel>

    /**
     * vip类型
     */
    @GET
    fun vipType(@Url url: String): Call<RequestVipTypeModel>

    /**
     * 获取券码
     */
    @POST
    fun acquireCoupon(@Url url: String, @Body info: RequestAcquireCouponModel): Call<ResultAcquireCouponModel>

    /**
     * send msg
     */
    @POST
    fun sendMsg(@Url url: String, @Body info : RequestMsgModel): retrofit2.Call<RequestResultModel>
}
