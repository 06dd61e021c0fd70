/*
 * Bridges a WebView page and native payment. userInfo and authToken are marked
 * @JavascriptInterface, so page script can read the logged-in user as JSON and the authorization
 * string. aliPay runs the Alipay SDK on a worker thread and passes its result map to mHandler.
 * mHandler shows a toast, posts an EventBus event and, on success, finishes the host activity.
 * toWeChatPay builds and sends a WeChat PayReq from a server-supplied model. The context must be a
 * WebViewActivity, because the Alipay path casts it to one.
 */
package com.brilalor.pigeon.ui.common

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brilalor.pigeon.event.PayResultEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.network.model.RequestCancelPayModel
import com.brilalor.pigeon.utils.pay.PayResult
import org.greenrobot.eventbus.EventBus

class AndroidJs(context: Context) {
    private var mContext: Context = context
    private var wxApi: IWXAPI? = null

    private var payModel = RequestCancelPayModel()
    /**
     * Handler() binds to the looper of the thread that constructs AndroidJs, so build this object
     * on the main thread; the toasts and finish() then run there.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val map = msg.obj as Map<String, String>
            val result = PayResult(map)
            val resultStatus = result.getResultStatus()
            // Only resultStatus "9000" counts as success: the account reload event is posted and
            // the activity closes. Any other status leaves the page open and posts a
            // PayResultEvent carrying false.
            if (TextUtils.equals(resultStatus, "9000")) {
                "支付成功".showToast()
                EventBus.getDefault().post(
                    ReloadAccountEvent()
                )
                (mContext as WebViewActivity).finish()
            } else {
                "支付失败".showToast()
                EventBus.getDefault().post(
                    PayResultEvent(
                        WebViewActivity::class.java,
                        false
                    )
                )
            }
        }
    }

    @JavascriptInterface
    fun userInfo(): String {
        return GlobalUtil.gson.toJson(GlobalUtil.LOGGED_IN_USER)
    }

    @JavascriptInterface
    fun authToken(): String {
        return GlobalUtil.AUTHORIZATION
    }

    fun aliPay(orderInfo: String) {
        // payV2 blocks until the payment screen returns, so it runs on its own thread, and the
        // result map travels back to mHandler as msg.obj.
        Thread {
            val alipay = PayTask(mContext as WebViewActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }.start()
    }

    fun toWeChatPay(context: Context, wxPayBean: PayRequestResultModel.WxPayModel) {
        wxApi = WXAPIFactory.createWXAPI(context, wxPayBean.appid)
        wxApi!!.registerApp(wxPayBean.appid)
        val request = PayReq()
        request.appId = wxPayBean.appid //微信开放平台审核通过的应用APPID
        request.partnerId = wxPayBean.mchId//微信支付分配的商户号
        request.prepayId = wxPayBean.prepayId//预支付订单
        request.packageValue = "Sign=WXPay"//固定值WXPay
        request.nonceStr = wxPayBean.nonceStr//随机字符串
        // Concatenating with an empty string turns timestamp into the String that PayReq.timeStamp
        // holds.
        request.timeStamp = "" + wxPayBean.timestamp//时间戳
        request.sign = wxPayBean.sign //签名
        wxApi!!.sendReq(request)
    }
}
