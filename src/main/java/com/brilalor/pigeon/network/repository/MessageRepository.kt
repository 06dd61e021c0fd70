/*
 * Runs each remote call of MicroLogicNetwork from a coroutine without blocking the caller's
 * thread. Each public suspend method passes its arguments unchanged to a private helper. The
 * helper runs the matching network call inside withContext(Dispatchers.IO) and returns its result
 * as received. Nothing is cached, mapped or caught here, so an exception thrown by a network call
 * reaches the caller of the public method. One shared instance lives in the companion object and
 * is created on the first getInstance call; the methods share only the network reference and can
 * be called in any order.
 */
package com.brilalor.pigeon.network.repository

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
import com.brilalor.pigeon.model.SavedMsgGroupListModel
import com.brilalor.pigeon.model.SavedMsgListModel
import com.brilalor.pigeon.model.SavedMsgModel
import com.brilalor.pigeon.model.SearchModel
import com.brilalor.pigeon.model.SmsRecordModel
import com.brilalor.pigeon.network.MicroLogicNetwork
import com.brilalor.pigeon.network.model.CollectionRequestModel
import com.brilalor.pigeon.network.model.CollectionRequestPic
import com.brilalor.pigeon.network.model.RequestMsgModel
import com.brilalor.pigeon.network.model.RequestMsgStatiscModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSavedMsgListModel
import com.brilalor.pigeon.network.model.RequestSetCurrentNoModel

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is public, so code can also build a separate instance directly instead of taking
 * the shared one from getInstance.
 */
class MessageRepository constructor(private val network:MicroLogicNetwork){
    companion object {
        /**
         * Stays null until the first getInstance call and is only ever set to a non-null instance
         * after that.
         */
        private var repository: MessageRepository?=null
        /**
         * The outer null check skips the lock once the instance exists; the inner check stops two
         * threads that both saw null from each building an instance. The network passed on later
         * calls is ignored, because the instance keeps the one it was first built with.
         */
        fun getInstance(network: MicroLogicNetwork):MessageRepository{
            if(repository==null){
                synchronized(MessageRepository::class.java){
                    if(repository==null){
                        repository = MessageRepository(network)
                    }
                }
            }
            // The !! cannot fail here, because the branches above assign a value whenever the
            // field is null and the field is never reset.
            return repository!!
        }
    }

    /**
     * The response object is returned exactly as the network layer produced it; a failed send
     * shows up either in that object or as an exception from the network call.
     */
    suspend fun sendMsg(model: RequestMsgModel):RequestResultModel{
        return sendMsgFun(model)
    }
    private suspend fun sendMsgFun(model: RequestMsgModel):RequestResultModel{
        // withContext suspends the caller until the block finishes on an IO thread, then resumes
        // it on its own dispatcher with the block's value.
        return withContext(Dispatchers.IO){
            network.sendMsg(model)
        }
    }

    //记录
    suspend fun smsRecord(model: SearchModel):SmsRecordModel{
        return querySmsRecord(model)
    }
    /**
     * Takes the same SearchModel and returns the same SmsRecordModel as the search call below, but
     * calls network.smsRecord instead of network.smsSearch.
     */
    private suspend fun querySmsRecord(model: SearchModel):SmsRecordModel{
        return withContext(Dispatchers.IO){
            network.smsRecord(model)
        }
    }
    //搜索
    suspend fun smsSearch(model: SearchModel):SmsRecordModel{
        return querySmsSearch(model)
    }
    private suspend fun querySmsSearch(model: SearchModel):SmsRecordModel{
        return withContext(Dispatchers.IO){
            network.smsSearch(model)
        }
    }
    //短信统计
    suspend fun smsStatisc(model: RequestMsgStatiscModel):MsgStatiscModel{
        return querySmsStatisc(model)
    }
    /**
     * The message and call statistics methods share request and result types and differ only in
     * the network method they reach.
     */
    private suspend fun querySmsStatisc(model: RequestMsgStatiscModel):MsgStatiscModel{
        return withContext(Dispatchers.IO){
            network.smsStatisc(model)
        }
    }

    //通话统计
    suspend fun callStatisc(model: RequestMsgStatiscModel):MsgStatiscModel{
        return queryCallStatisc(model)
    }
    private suspend fun queryCallStatisc(model: RequestMsgStatiscModel):MsgStatiscModel{
        return withContext(Dispatchers.IO){
            network.callStatisc(model)
        }
    }

    //通话记录
    suspend fun callRecord(model: SearchModel):SmsRecordModel{
        // Call history is returned as SmsRecordModel, the same type used for message records.
        return queryCallRecord(model)
    }
    private suspend fun queryCallRecord(model: SearchModel):SmsRecordModel{
        return withContext(Dispatchers.IO){
            network.callRecord(model)
        }
    }
    //通话搜索
    suspend fun callSearch(model: SearchModel):SmsRecordModel{
        return queryCallSearch(model)
    }
    private suspend fun queryCallSearch(model: SearchModel):SmsRecordModel{
        return withContext(Dispatchers.IO){
            network.callSearch(model)
        }
    }
    //失败重发
    suspend fun reSendMsg(smsId:Long):RequestResultModel{
        // Only the id goes to the network layer; no message content is sent again from here.
        return reSendMsgFun(smsId)
    }
    private suspend fun reSendMsgFun(smsId:Long):RequestResultModel{
        return withContext(Dispatchers.IO){
            network.reSendMsg(smsId)
        }
    }

    //设置当前号码
    suspend fun setCurrentNo(model: RequestSetCurrentNoModel):RequestResultModel{
        return setCurrentNoFun(model)
    }
    private suspend fun setCurrentNoFun(model: RequestSetCurrentNoModel):RequestResultModel{
        return withContext(Dispatchers.IO){
            network.setCurrentNo(model)
        }
    }

    /**
     * The url is chosen by the caller and reaches the network layer without being built or checked
     * here; the helper it calls ends in Tpl, but that helper still calls network.notifyItemSearch.
     */
    suspend fun nitifyItemSearch(url:String,model: CollectionRequestModel):CollectionModule{
        return requestNotifyItemSearchTpl(url,model)
    }

    private suspend fun requestNotifyItemSearchTpl(
        url: String,
        model: CollectionRequestModel
    ):CollectionModule{
        return withContext(Dispatchers.IO){
            network.notifyItemSearch(url,model)
        }
    }

    suspend fun notifyItemDetail(url: String):CollectionItemDetail{
        return requestNotifyItemDetail(url)
    }
    private suspend fun requestNotifyItemDetail(
        url: String
    ):CollectionItemDetail{
        return withContext(Dispatchers.IO){
            network.notifyItemDetail(url)
        }
    }

    suspend fun notifyItemPick(url: String):CollectionItemPick{
        return requestNotifyItemPick(url)
    }
    private suspend fun requestNotifyItemPick(
        url: String
    ):CollectionItemPick{
        return withContext(Dispatchers.IO){
            network.notifyItemPick(url)
        }
    }

    /**
     * Returns CollectionItemPick, the same result type as notifyItemPick, although it also sends a
     * CollectionRequestPic body.
     */
    suspend fun notifyItemPic(url: String,module:CollectionRequestPic):CollectionItemPick{
        return requestNotifyItemPic(url,module)
    }
    private suspend fun requestNotifyItemPic(url: String,module:CollectionRequestPic):CollectionItemPick{
        return withContext(Dispatchers.IO){
            network.notifyItemPic(url,module)
        }
    }

    suspend fun notifyItemFindPic(url: String):CollectionItemFindPic{
        return requestNotifyItemFindPic(url)
    }
    private suspend fun requestNotifyItemFindPic(
        url: String
    ):CollectionItemFindPic{
        return withContext(Dispatchers.IO){
            network.notifyItemFindPic(url)
        }
    }


    /**
     * The ids list is passed on without a copy, and the result type is CollectionItemFindPic, the
     * same type notifyItemFindPic returns.
     */
    suspend fun resendMsgV2(url: String,model:ArrayList<Long>):CollectionItemFindPic{
        return requestResendMsgV2(url,model)
    }
    private suspend fun requestResendMsgV2(
        url: String,
        module:ArrayList<Long>
    ):CollectionItemFindPic{
        return withContext(Dispatchers.IO){
            network.resendMsgV2(url,module)
        }
    }

    /**
     * Forwards to network.rencentInvite, whose name is spelled differently from this method's.
     */
    suspend fun recentInvite(url: String):InviteRencentModel{
        return requestRencentInvite(url)
    }
    private suspend fun requestRencentInvite( url: String):InviteRencentModel{
        return withContext(Dispatchers.IO){
            network.rencentInvite(url)
        }
    }

    suspend fun rankingInvite(url: String):InviteRanking{
        return requestRankingInvite(url)
    }
    private suspend fun requestRankingInvite( url: String):InviteRanking{
        return withContext(Dispatchers.IO){
            network.rankingInvite(url)
        }
    }

    suspend fun myIncomeInvite(url: String):InviteMyIncom{
        return requestMyIncomeInvite(url)
    }
    private suspend fun requestMyIncomeInvite( url: String):InviteMyIncom{
        return withContext(Dispatchers.IO){
            network.myIncomeInvite(url)
        }
    }

    //检测扫码手机号
    suspend fun checkScanPhone(url: String):CheckScanPhoneModel{
        return requestCheckScanPhone(url)
    }
    private suspend fun requestCheckScanPhone( url: String):CheckScanPhoneModel{
        return withContext(Dispatchers.IO){
            network.checkScanPhone(url)
        }
    }

    /**
     * All four arguments reach network.resendForStyle in the order they are given here.
     */
    suspend fun resendForStyle(url: String,notifyItemId:Long,receievePhone:String,sendWay:Int):ResendForStyleModel{
        return requestResendForStyle(url,notifyItemId,receievePhone,sendWay)
    }
    private suspend fun requestResendForStyle( url: String,notifyItemId:Long,receievePhone:String,sendWay:Int):ResendForStyleModel{
        return withContext(Dispatchers.IO){
            network.resendForStyle(url,notifyItemId, receievePhone, sendWay)
        }
    }
    //已保存信息
    suspend fun savedMsgList(model: RequestSavedMsgListModel):SavedMsgListModel{
        // Paging or filter values in the request model are passed through unchanged.
        return getSavedMsgList(model)
    }
    private suspend fun getSavedMsgList(model: RequestSavedMsgListModel):SavedMsgListModel{
        return withContext(Dispatchers.IO){
            network.savedMsgList(model)
        }
    }
    //已保存信息分组列表
    suspend fun savedMsgGroupList(model: Any):SavedMsgGroupListModel{
        return getSavedMsgGroupList(model)
    }
    private suspend fun getSavedMsgGroupList(model: Any):SavedMsgGroupListModel{
        return withContext(Dispatchers.IO){
            network.savedMsgGroupList(model)
        }
    }

    //删除已保存信息
    suspend fun deleteSavedMsg(model: String):RequestResultModel{
        return requestDeleteSavedMsg(model)
    }
    private suspend fun requestDeleteSavedMsg(model: String):RequestResultModel{
        return withContext(Dispatchers.IO){
            network.deleteSavedMsg(model)
        }
    }

    //已保存信息详情
    suspend fun savedMsgDetail(model: String):SavedMsgModel{
        // Returns the wrapper SavedMsgModel, while setSavedMsg below takes its nested SavedMsg
        // type.
        return getSavedMsgDetail(model)
    }
    private suspend fun getSavedMsgDetail(model: String):SavedMsgModel{
        return withContext(Dispatchers.IO){
            network.savedMsgDetail(model)
        }
    }

    //更新已保存信息
    suspend fun setSavedMsg(model: SavedMsgModel.SavedMsg):RequestResultModel{
        // Takes the nested SavedMsg, so a caller holding a SavedMsgModel from savedMsgDetail must
        // pass its inner SavedMsg rather than the wrapper.
        return requestSetSavedMsg(model)
    }
    private suspend fun requestSetSavedMsg(model: SavedMsgModel.SavedMsg):RequestResultModel{
        return withContext(Dispatchers.IO){
            network.setSavedMsg(model)
        }
    }

    //发送已保存信息
    suspend fun sendSavedMsg(model: String):RequestResultModel{
        // The string is passed to network.sendSavedMsg as is, and the RequestResultModel from that
        // call is returned unchanged.
        return requestSendSavedMsg(model)
    }
    private suspend fun requestSendSavedMsg(model: String):RequestResultModel{
        return withContext(Dispatchers.IO){
            network.sendSavedMsg(model)
        }
    }


}
