/*
 * Runs the top-up payment screen, taking the user from a chosen amount and optional coupon to a
 * payment through the Alipay or WeChat SDK. On creation it reads the launch extras and requests a
 * charge preview. The preview observer fills the price labels, sets the coupon row and writes the
 * coupon fields of the shared pay request. Pressing pay may first show a coupon prompt dialog,
 * then gotoPay picks the channel and asks the view model for an order. The order response starts
 * the matching SDK, and Alipay results come back through a Handler that opens the result screen
 * and closes this one.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.NoChoiceCouponEvent
import com.brilalor.pigeon.event.PayResultEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.GlobalUtil.setViewStatus
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestAcquireCouponModel
import com.brilalor.pigeon.network.model.RequestCancelPayModel
import com.brilalor.pigeon.network.model.RequestChargePreviewModel
import com.brilalor.pigeon.network.model.RequestCouponListModel
import com.brilalor.pigeon.network.model.RequestPayModel
import com.brilalor.pigeon.network.model.ResultAcquireCouponModel
import com.brilalor.pigeon.network.model.ResultChargePreviewModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CouponShowDialog
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.utils.pay.PayResult

import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.EventBus

class PayActivity : BaseActivity() {
    /**
     * Keys for the launch extras; start writes them and initParams and setupViews read them, so
     * both sides must use these same constants.
     */
    companion object {
        private const val AMOUNT = "¬"
        private const val DESC = ""
        private const val TITLE_NAMW = "TITLE_NAME"
        private const val PAGE_STATE = "PAGE_STATE"
        private const val COUPON_NO = "COUPON_NO"
        /**
         * Launches the screen with FLAG_ACTIVITY_SINGLE_TOP, so a new start is not stacked on a
         * copy of this activity already at the top. The coupon is put in as a parcelable and may
         * be null.
         */
        fun start(
            context: Context,
            amount: Int,
            desc: String,
            couponNo: RequestCouponListModel.COUPON?,
            title: String?,
            pageState: Int
        ) {
            val starter =
                Intent(context, PayActivity::class.java).putExtra(AMOUNT, amount).putExtra(DESC, desc).putExtra(COUPON_NO, couponNo).putExtra(TITLE_NAMW, title).putExtra(PAGE_STATE, pageState)
            context.startActivity(starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * Created on first use. initParams already calls it from onCreate, before the layout is set.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.userAuthViewModelFactory
        ).get(UserAuthViewModel::class.java)
    }

    /**
     * Payment methods shown in the list. gotoPay reads "isSelected" and "payChannel" from each
     * entry and casts "payChannel" to Int, so that key must keep holding an Int.
     */
    private lateinit var dataSet: Array<MutableMap<String, Any>>
    /**
     * One request object is reused for every attempt. The preview observer sets couponNo and
     * dealMoney, and gotoPay sets payChannel. The pay observer reads payChannel again to pick the
     * SDK, so it must not change while an order request is pending.
     */
    private val requestPayModel = RequestPayModel()
    /**
     * Receives the order data from a successful pay request in the payLiveData observer.
     */
    private var payModel =
        RequestCancelPayModel()
    //支付页导入数据
    private var pay_amount = 0
    private var desc = ""
    private var title = ""
    private var selectedCoupon:RequestCouponListModel.COUPON? = null
    /**
     * Stays null until the first successful preview, and the pay button does nothing until then.
     */
    private var resultChargePreview:ResultChargePreviewModel.Preview? = null
    private var pageState = 0
    /**
     * When true, the pay button skips the coupon prompt and pays directly. It is set on entry with
     * pageState 1 or after a coupon is picked, and cleared by NoChoiceCouponEvent.
     */
    private var showCouponState = false
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the preview request is already in flight while the layout
        // is built.
        initParams()
        setContentView(R.layout.activity_pay)
    }

    override fun onResume() {
        super.onResume()
        // The page start here and the page end in onPause use the same label, so TCAgent can pair
        // them.
        TCAgent.onPageStart(this, "付款页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "付款页")
    }

    private fun initParams() {
        // A missing amount extra falls back to 100, so the screen and the preview then use ￥100.
        pay_amount = intent.getIntExtra(AMOUNT, 100)
        desc = intent.getStringExtra(DESC).toString()
        title = intent.getStringExtra(TITLE_NAMW).toString()
        pageState = intent.getIntExtra(PAGE_STATE,0)
        selectedCoupon = intent.getParcelableExtra(COUPON_NO)
        val request = RequestChargePreviewModel()
        request.amount = pay_amount
        // An empty coupon number asks for the preview without a coupon.
        request.couponNo = if (selectedCoupon != null) selectedCoupon!!.couponNo else ""
        viewModel.getChargePreview(request)
        if (pageState == 1){
            showCouponState = true
        }
    }

    /**
     * initData must run before initRecyclerView and before any pay tap, because dataSet is
     * lateinit and is first assigned there.
     */
    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.invest_pay)
        initData()
        initRecyclerView()
        initListener()
        observe()
        // Both labels first show the raw amount. The preview observer later replaces the real-pay
        // label with payAmt from the server.
        amount_label.text = "￥$pay_amount"
        real_pay_amount_label.text = "￥$pay_amount"
        invest_desc.text = desc
        tvRightText.text = "帮助"
        tvRightText.visibility = View.VISIBLE
        tvRightText.setPadding(0,0, 15f.dp2px(),0)
        selectedCoupon = intent.getParcelableExtra<RequestCouponListModel.COUPON>(COUPON_NO)
        // The present-SMS row is shown only for a launch coupon whose type is 1. It is hidden when
        // there is no coupon or for any other type.
        if (selectedCoupon == null){
            showPresentSms(false)
        }else{
            if (selectedCoupon!!.type == 1){
                showPresentSms(true)
            }else{
                showPresentSms(false)
            }
        }
    }

    //数据初始化
    private fun initData() {
        // Alipay starts selected and WeChat does not, so without any change gotoPay uses channel
        // 0.
        dataSet =
            arrayOf(
                mutableMapOf(
                    "icon" to "icon_alipay",
                    "text" to "支付宝支付",
                    "payMode" to 0,
                    "payChannel" to 0,
                    "isSelected" to true,
                    "status" to true
                ),
                mutableMapOf(
                    "icon" to "icon_wechat_pay",
                    "text" to "微信支付",
                    "payMode" to 1,
                    "payChannel" to 1,
                    "isSelected" to false,
                    "status" to true
                )


            )
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter =
            PayAdapter(this, dataSet)
        recyclerView.setHasFixedSize(true)
    }

    /**
     * payV2 is called on a new worker thread rather than the UI thread. Its result map is posted
     * back as message what=1 to mHandler. The second argument, true, lets the SDK show its own
     * loading view.
     */
    fun aliPay(orderInfo: String) {
        val mSdkPay = object : Runnable {
            override fun run() {

                // 构造PayTask 对象
                val alipay = PayTask(this@PayActivity)
                // 调用支付接口，获取支付结果
                val result = alipay.payV2(orderInfo, true)

                val msg = Message()
                msg.what = 1
                msg.obj = result
                mHandler.sendMessage(msg)
            }
        }

        val payThread = Thread(mSdkPay)
        payThread.start()

    }

    /**
     * Created while the activity is being built, so it is bound to the main looper and
     * handleMessage can touch views. It re-enables the pay button and, for resultStatus "9000",
     * opens PayResultActivity with 0. Any other status, such as a cancel, opens it with 1.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            pay_btn.text = "支付"
            pay_btn.setViewStatus(true)
            val payResult = PayResult(msg.obj as Map<String?, String?>)
            payResult.result // 同步返回需要验证的信息
            val resultStatus = payResult.resultStatus
            if (TextUtils.equals(resultStatus, "9000")) {
                "支付成功".showToast()
                PayResultActivity.start(this@PayActivity, 0, 1, "支付结果")
            } else {
                "支付失败".showToast()
                PayResultActivity.start(this@PayActivity, 1, 1, "支付结果")
            }
            // Posts a ReloadAccountEvent so account data is reloaded, then closes this screen.
            // onMessageEvent also finishes the activity when it receives that event.
            EventBus.getDefault().post(ReloadAccountEvent())
            finish()

        }
    }

    fun initListener() {
        // One listener handles five views, and `this` inside the block is the clicked view, which
        // the when matches.
        setOnClickListener(
            pay_btn,
            tvRightText,
            coupon_select_text,
            coupon_select_iv,
            titleBarNavigateBefore
        ) {
            when (this) {
                pay_btn -> {
                    if (resultChargePreview == null){
                        return@setOnClickListener
                    }
                    // The coupon prompt appears only when the server switch is on, the user has
                    // not yet engaged with coupons, and usableCouponNum is above 0. With state 0,
                    // finishing the dialog goes on to gotoPay. For example, switch on,
                    // showCouponState false and 2 usable coupons show the dialog, while 0 coupons
                    // pays directly.
                    if (resultChargePreview!!.paymentCouponTipsSwitch && !showCouponState && resultChargePreview!!.usableCouponNum>0){
                        showCouponDialog(resultChargePreview!!.paymentCouponTips,0)
                    }else{
                        gotoPay()
                        TCAgent.onEvent(this@PayActivity, "充值页-立即支付button")
                    }
                }
                tvRightText -> {
                    TCAgent.onEvent(this@PayActivity, "充值页-帮助button")
                    WebViewActivity.start(this@PayActivity, "帮助", "http://pigeon-help.example/rechargeHelp/")
                }

                coupon_select_text, coupon_select_iv -> {
                    showCouponList()
                }
                titleBarNavigateBefore -> {
                    TCAgent.onEvent(this@PayActivity, "付款页-返回button")
                    // Goes through the overridden onBackPressed, so the back arrow may also show
                    // the leave-page coupon prompt.
                    onBackPressed()
                }
            }
        }
    }

    /**
     * 观察者
     */
    private fun observe() {
        //充值接口
        if (!viewModel.payLiveData.hasObservers()) {
            // Every hasObservers guard keeps a second call to observe from adding a duplicate
            // observer to the same LiveData.
            viewModel.payLiveData.observe(this) {
                // The button is restored for both failure and success, since gotoPay disabled it
                // before the request.
                pay_btn.setViewStatus(true)
                pay_btn.text = "支付"
                val model = it.getOrNull()
                if (model == null) {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                    return@observe
                }
                val result = model as PayRequestResultModel
                if (result.code.equals("200")) {
                    // The SDK is chosen from the payChannel stored in gotoPay. For channel 0 the
                    // server's url is passed to Alipay as the order string, and for channel 1 the
                    // extra block feeds the WeChat request.
                    if (requestPayModel.payChannel == 0) {
                        aliPay(result.result.url)
                    } else if (requestPayModel.payChannel == 1) {
                        toWeChatPay(this, result.result.extra)
                    }
                    payModel.data = result.result
                } else {
                    result.msg?.showToast()
                }
            }
        }

        // Only cancel failures are reported. A successful cancel changes nothing on screen.
        if (!viewModel.cancelPayLiveData.hasObservers()) {
            viewModel.cancelPayLiveData.observe(this) {
                if (it.getOrNull() == null) {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                }
            }
        }

        if (!viewModel.chargePreviewLiveData.hasObservers()) {
            viewModel.chargePreviewLiveData.observe(this) {
                val model = it.getOrNull()
                if (model == null) {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                    return@observe
                }
                val result = model as ResultChargePreviewModel
                if (result.code.equals("200")) {
                    // The saved preview data drives the pay-button coupon prompt and the
                    // back-press prompt.
                    resultChargePreview = result.data
                    amount_balance.text ="￥${result.data.chargeAmt}"
                    amount_present_msg.text ="${result.data.realDiscount}条"
                    amount_price.text ="${result.data.estimatedPrice}元/条"
                    amount_msg.text = "${result.data.estimatedNum}条"
                    real_pay_amount_label.text = "￥${result.data.payAmt}"
                    // existUsableCoupon 0 greys out and disables the coupon row and sends no
                    // coupon. A value of 1 shows the usable count in orange and still sends no
                    // coupon until one is picked. Any other value shows the selected coupon's name
                    // and sends its number. dealMoney is always the raw amount.
                    if (result.data.existUsableCoupon == 0 && result.data.existUsableCoupon!=null){
                        coupon_select_text.text = "无可用优惠券"
                        coupon_select_text.setTextColor(Color.parseColor("#B8BEC9"))
                        requestPayModel.couponNo = ""
                        requestPayModel.dealMoney = pay_amount.toString()
                        coupon_select_iv.setViewStatus(false)
                        coupon_select_text.setViewStatus(false)
                    }else if (result.data.existUsableCoupon == 1) {
                        coupon_select_text.text = "${result.data.usableCouponNum}张可用"
                        coupon_select_text.setTextColor(Color.parseColor("#EF5C37"))
                        requestPayModel.couponNo = ""
                        requestPayModel.dealMoney = pay_amount.toString()
                        coupon_select_iv.setViewStatus(true)
                        coupon_select_text.setViewStatus(true)
                    }else {
                        coupon_select_text.text = selectedCoupon?.name.toString()
                        coupon_select_text.setTextColor(Color.parseColor("#EF5C37"))
                        // This branch expects selectedCoupon to be set, and the !! throws if it is
                        // null.
                        requestPayModel.couponNo = selectedCoupon!!.couponNo
                        requestPayModel.dealMoney = pay_amount.toString()
                        coupon_select_iv.setViewStatus(true)
                        coupon_select_text.setViewStatus(true)
                    }
                } else {
                    result.msg?.showToast()
                }
            }
        }

        if (!viewModel.acquireCouponLiveData.hasObservers()) {
            viewModel.acquireCouponLiveData.observe(this) {
                val model = it.getOrNull()
                if (model == null) {
                    ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
                    return@observe
                }
                val result = model as ResultAcquireCouponModel
                // A coupon that has just been claimed triggers a new preview with that coupon, so
                // the prices reflect it. The server message is shown whether or not the claim
                // succeeded.
                if (result.code.equals("200")) {
                    val request = RequestChargePreviewModel()
                    request.amount = pay_amount
                    request.couponNo = selectedCoupon!!.couponNo
                    viewModel.getChargePreview(request)
                    if (selectedCoupon!!.type == 1){
                        showPresentSms(true)
                    }
                }
                result.msg?.showToast()
            }
        }
    }


    /**
     * Registers the app id from the order, then builds the request from the server's signed
     * fields. "Sign=WXPay" is the fixed package value, and extData tags this request as coming
     * from the account top-up. sendReq only hands the request to WeChat, and the result is not
     * handled in this method.
     */
    fun toWeChatPay(
        context: Context,
        wxPayBean: PayRequestResultModel.WxPayModel
    ) {
        wxApi = WXAPIFactory.createWXAPI(context, wxPayBean.appid)
        wxApi!!.registerApp(wxPayBean.appid)
        val payReq = PayReq()
        payReq.appId = wxPayBean.appid
        payReq.partnerId = wxPayBean.mchId
        payReq.prepayId = wxPayBean.prepayId
        payReq.packageValue = "Sign=WXPay"
        payReq.nonceStr = wxPayBean.nonceStr
        payReq.timeStamp = wxPayBean.timestamp.toString()
        payReq.sign = wxPayBean.sign
        payReq.extData = "account_invest"
        wxApi!!.sendReq(payReq)
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is PayResultEvent) {
            if (javaClass == messageEvent.activityClass) {
                messageEvent.flag
            }
        }

        //收到刷新账户的通知时结束支付页面
        if (messageEvent is ReloadAccountEvent) {
            finish()
        }

        // Choosing no coupon clears the coupon flag, asks for a preview without a coupon and hides
        // the present-SMS row. The pay button may then show the coupon prompt again.
        if (messageEvent is NoChoiceCouponEvent) {
            showCouponState = false
            val request = RequestChargePreviewModel()
            request.amount = pay_amount
            request.couponNo = ""
            viewModel.getChargePreview(request)
            showPresentSms(false)
        }
    }

    /**
     * All three views of the present-SMS row are always shown or hidden together.
     */
    private fun showPresentSms(showState:Boolean){
        ic_present_sms.visibility = if (showState) View.VISIBLE else View.GONE
        amount_present_msg.visibility = if (showState) View.VISIBLE else View.GONE
        title_present_sms.visibility = if (!showState) View.GONE else View.VISIBLE
    }


    override fun onBackPressed() {
        // Leaving shows a prompt only when chargeCouponTipsSwitch is true and existUsableCoupon is
        // not 0, and a null count also counts as not 0. With state 1, finishing that dialog closes
        // the screen.
        if (resultChargePreview?.chargeCouponTipsSwitch != true){
            super.onBackPressed()
        }else{
            if (resultChargePreview!!.existUsableCoupon !=0){
                showCouponDialog(resultChargePreview!!.chargeCouponTips,1)
            }else{
                super.onBackPressed()
            }
        }
    }

    private fun showCouponDialog(content:String,state:Int?){
        // Both dialog flows share one listener. onClick opens the coupon list, and onFinish reads
        // the state: 1 (from back press) finishes the activity, and anything else (0 from the pay
        // button) goes on to pay.
        CouponShowDialog(this, R.style.dialog,state,content,object : CouponShowDialog.OnCloseListener {
            override fun onClick() {
                //显示优惠券页面
                showCouponList()
            }

            override fun onFinish(){
                if (state == 1){
                    finish()
                }else{
                    gotoPay()
                }
            }
        }).show()
    }


    /**
     * 支付函数
     */
    fun gotoPay(){
        // If more than one entry were marked selected, the last one in the array would set the
        // channel.
        for (item in dataSet){
            if (item["isSelected"] == true){
                requestPayModel.payChannel = item["payChannel"] as Int
            }
        }
        selectedCoupon?.couponNo?.length
        // Channel 1 needs WeChat installed, otherwise it only shows a toast and sends no request.
        // Any channel other than 0 or 1 is reported as not supported.
        if (requestPayModel.payChannel == 0) {
            pay_btn.setViewStatus(false)
            pay_btn.text = "正在支付"
            viewModel.userPay(requestPayModel)
        } else if (requestPayModel.payChannel == 1) {
            if (GlobalUtil.isWechatInstalled()) {
                pay_btn.setViewStatus(false)
                pay_btn.text = "正在支付"
                viewModel.userPay(requestPayModel)
            } else {
                GlobalUtil.getString(R.string.your_phone_does_not_install_wechat).showToast()
            }
        } else {
            R.string.currently_not_supported.showToast()
        }
    }

    /**
     * 展示优惠券列表
     */
    fun showCouponList(){
        // The chosen coupon comes back through the callback. A coupon with state 0 is claimed
        // first, and its preview is then requested from the acquireCoupon observer. Any other
        // state asks for the preview at once. Either way showCouponState becomes true, so the
        // pay-time coupon prompt is skipped.
        pageState = 0
        CouponSelectFragment.newInstance(pay_amount){
            selectedCoupon = it
            showCouponState = true
            if (selectedCoupon!!.state == 0){
                val request = RequestAcquireCouponModel()
                request.couponNo = selectedCoupon!!.couponNo
                viewModel.fetchAquireCoupon(request)
            }else{
                val request = RequestChargePreviewModel()
                request.amount = pay_amount
                request.couponNo = selectedCoupon!!.couponNo
                viewModel.getChargePreview(request)
                if (selectedCoupon!!.type == 1){
                    showPresentSms(true)
                }else{
                    showPresentSms(false)
                }
            }
        }.show(
            supportFragmentManager,
            "dialog"
        )
    }


}
