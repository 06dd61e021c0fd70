/*
 * Shows a bottom-sheet dialog for buying a VIP membership. It lists the VIP types passed in and
 * two payment methods. When the pay button is pressed, it builds a RequestVipPayModel from the
 * selected entries and asks UserAuthViewModel for an order. onStart runs setup in a fixed order:
 * size the sheet, fill the method data, build both lists, attach the click handler, then observe.
 * The observer passes the server's order either to the Alipay SDK on a worker thread, whose result
 * returns through mHandler, or to the WeChat SDK. Either path ends by finishing the host activity.
 */
package com.brilalor.pigeon.ui.mainPage.vip

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.PayRequestResultModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestVipPayModel
import com.brilalor.pigeon.network.model.RequestVipTypeModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.minePage.account.invest.PayResultActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.utils.pay.PayResult
import kotlinx.android.synthetic.main.fragment_vip_invest.*
import org.greenrobot.eventbus.EventBus

/**
 * 会员投资
 */
open class VipInvestFragment(DataSet : ArrayList<RequestVipTypeModel.VipData>) : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView; onStart and getPeekHeight dereference it with !!, so they must run
     * after the view is created.
     */
    private var mContext : Context? = null
    private val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(
            UserAuthViewModel::class.java)
    }

    private var wxApi: IWXAPI? = null

    /**
     * Filled by initData in onStart, which must run before initRecyclerView reads it, or the
     * lateinit access throws.
     */
    private lateinit var payMethodDataSet: Array<MutableMap<String, Any>>

    /**
     * The same list goes to VipInvestAdapter, and the pay click scans its isSelected flags.
     */
    var vipTypeDataSet : ArrayList<RequestVipTypeModel.VipData> = DataSet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called before the dialog is created, so it belongs in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = context
        return inflater.inflate(R.layout.fragment_vip_invest, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Example: a screen with heightPixels 2000 gives a sheet height of 1200.
        val dialogHeight = getDialogHeight(mContext!!)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window!!.setGravity(Gravity.BOTTOM)
        val window = (dialog as BottomSheetDialog).window!!
        // design_bottom_sheet is the Material container inside BottomSheetDialog; resizing it,
        // rather than the window, sets the sheet's visible height.
        val bottomSheet = window.findViewById<View>(R.id.design_bottom_sheet)
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = dialogHeight
        bottomSheet.layoutParams = layoutParams
        bottomSheet.background = ContextCompat.getDrawable(requireActivity(), R.drawable.bg_dialog_coupon)
        // Peek height is also 60% of the screen, measured through the display rather than
        // displayMetrics, so the sheet normally opens at its full set height.
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from<View>(bottomSheet)
        // Setting the peek height
        behavior.peekHeight = getPeekHeight()

        // initData must come before initRecyclerView, since the method adapter needs
        // payMethodDataSet.
        initData()
        initRecyclerView(bottomSheet)
        initListener()
        observe()

        vip_invest_type_refreshLayout.setEnableRefresh(false)
        vip_invest_type_refreshLayout.setEnableLoadMore(false)
    }

    /**
     * A Handler built without a looper binds to the thread that constructs the fragment, so
     * handleMessage runs on that thread and can touch pay_vip_btn.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            pay_vip_btn.text = "立即支付"
            GlobalUtil.setViewStatus(pay_vip_btn, true)
            @Suppress("UNCHECKED_CAST")
            val result = PayResult(msg.obj as Map<String, String>)
            /**
             * 注意 resultInfo 的结果不是完全可信的，其仅作参考。
             * 实际状态以服务端的状态为准。
             */
            val resultInfo: String = result.result
            // Only status "9000" counts as success; every other status opens the failure result.
            // As the note above says, the server's state stays authoritative.
            when (result.resultStatus) {
                "9000" -> {
                    "支付成功".showToast()
                    // The second argument is 0 on success and 1 on failure.
                    PayResultActivity.start(activity!!, 0, 0, "会员购买成功")
                }
                else -> {
                    "支付失败".showToast()
                    PayResultActivity.start(activity!!, 1, 0, "会员购买失败")
                }
            }
            // Runs for both outcomes, so account data is reloaded and the host activity closes
            // whatever the result.
            EventBus.getDefault().post(ReloadAccountEvent())
            activity!!.finish()
        }
    }

    open fun getPeekHeight(): Int {
        // Example: a display height of 2000 gives a peek of 1200.
        return (getScreenHeight(mContext!!)*0.6).toInt()
    }

    private fun getScreenHeight(context: Context): Int {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display : Display = wm.defaultDisplay
        return display.height
    }

    /**
     * Open, so subclasses can change the sheet height. The default is 60% of displayMetrics
     * height.
     */
    open fun getDialogHeight(context: Context): Int {
        val resources = context.resources
        val screenHeight = resources.displayMetrics.heightPixels
        return (screenHeight*0.6).toInt()
    }

    private fun initRecyclerView(view: View) {
        // Set the adapter
        vip_invest_type_recyclerView?.layoutManager = LinearLayoutManager(mContext)
        // Both adapters receive the fragment and the very collections the pay click later scans.
        vip_invest_type_recyclerView?.adapter = VipInvestAdapter(this@VipInvestFragment, vipTypeDataSet)
        vip_invest_type_recyclerView?.setHasFixedSize(true)

        vip_invest_method_recyclerView?.layoutManager = LinearLayoutManager(mContext)
        vip_invest_method_recyclerView?.adapter = VipInvestPayAdapter(this@VipInvestFragment, payMethodDataSet)
        vip_invest_method_recyclerView?.setHasFixedSize(true)
    }

    private fun initData() {
        // Alipay is selected by default. payChannel 0 means Alipay and 1 means WeChat, matching
        // the branches in initListener and observe.
        payMethodDataSet = arrayOf(
            mutableMapOf("icon" to "icon_alipay", "text" to "支付宝支付", "payMode" to 0, "payChannel" to 0, "isSelected" to true, "status" to true),
            mutableMapOf("icon" to "icon_wechat_pay", "text" to "微信支付", "payMode" to 1, "payChannel" to 1, "isSelected" to false, "status" to true),
        )
    }

    /**
     * Shared by the click handler and the observer. The observer reads payChannel from it to pick
     * the SDK, so it must still hold the value used for the request.
     */
    val model = RequestVipPayModel()

    fun initListener() {

        arrayOf<View>(
            pay_vip_btn
        ).setOnClickListener {
            when(this) {
                pay_vip_btn -> {
                    // If several entries are flagged, the last one wins. If none is, payChannel
                    // keeps its previous value.
                    payMethodDataSet.forEach {
                        if (it["isSelected"] == true) {
                            model.payChannel = it["payChannel"] as  Int
                        }
                    }
                    vipTypeDataSet.forEach {
                        if (it.isSelected == true) {
                            model.vipTypeId = it.id
                        }
                    }
                    // The button stays disabled with the "paying" label until the observer
                    // re-enables it.
                    if (model.payChannel == 0) {
                        GlobalUtil.setViewStatus(pay_vip_btn, false)
                        pay_vip_btn.text = "正在支付"
                        viewModel.userVipPay(model)
                    } else if (model.payChannel == 1) {
                        if (!GlobalUtil.isWechatInstalled()) {
                            GlobalUtil.getString(R.string.your_phone_does_not_install_wechat).showToast()
                        } else {
                            GlobalUtil.setViewStatus(pay_vip_btn, false)
                            pay_vip_btn.text = "正在支付"
                            viewModel.userVipPay(model)
                        }

                    } else {
                        // Reached for any payChannel other than 0 or 1.
                        R.string.currently_not_supported.showToast()
                    }
                }
            }
        }
    }

    /**
     * 支付宝支付
     */
    fun aliPay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the UI
        // thread.
        val payRunnable = Runnable {
            // 构造 PayTask 对象
            val alipay = PayTask(activity)
            // 调用 payV2 接口, 获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message().also {
                // handleMessage ignores what and treats every message as a pay result.
                it.what = 1 /* SDK_PAY_FLAG */
                it.obj = result
            }
            // The result map goes through the handler so the UI updates happen on the handler's
            // thread.
            mHandler.sendMessage(msg)
        }
        // 异步处理支付操作
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Registers the app id from the server response, then sends a PayReq built from its fields.
     * packageValue is the fixed "Sign=WXPay" string.
     */
    private fun toWeChatPay(context: Context, wxPayBean: PayRequestResultModel.WxPayModel) {
        wxApi = WXAPIFactory.createWXAPI(context, wxPayBean.appid)
        wxApi!!.registerApp(wxPayBean.appid)
        val payReq = PayReq()
        payReq.appId = wxPayBean.appid
        payReq.partnerId = wxPayBean.mchId  // 微信支付分配的商户号
        payReq.prepayId = wxPayBean.prepayId  // 预支付码
        payReq.packageValue = "Sign=WXPay"
        payReq.nonceStr = wxPayBean.nonceStr  // 随机字符串
        payReq.timeStamp = "${wxPayBean.timestamp}"
        payReq.sign = wxPayBean.sign
        payReq.extData = "account_vip"
        wxApi!!.sendReq(payReq)
        // The activity is finished right after the request is sent; nothing here waits for
        // WeChat's reply.
        requireActivity().finish()
    }

    private fun observe() {
        // observe runs on every onStart. This check stops a second observer from being added,
        // which would start payment twice per response.
        if (!viewModel.vipPayLiveData.hasObservers()) {
            viewModel.vipPayLiveData.observe(this, Observer { result ->
                GlobalUtil.setViewStatus(pay_vip_btn, true)
                pay_vip_btn.text = "立即支付"
                val returnData = result.getOrNull()
                if (returnData != null) {
                    val returnData = returnData as PayRequestResultModel
                    // The server code is compared as the string "200". Any other code shows the
                    // server's msg, if present, and no payment starts.
                    if (returnData.code == "200") {
                        if (model.payChannel == 0) {
                            aliPay(returnData.result.url)
                        } else if (model.payChannel == 1) {
                            toWeChatPay(requireActivity(), returnData.result.extra)
                        }
                    } else {
                        returnData.msg?.showToast()
                    }
                } else {
                    // A failed request has no data, so a tip derived from the exception is shown
                    // instead.
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                }
            })
        }
    }

    companion object {
        /**
         * Simply calls the constructor with the list; nothing is put in the fragment's arguments
         * bundle.
         */
        fun newInstance(DataSet: ArrayList<RequestVipTypeModel.VipData>) = VipInvestFragment(DataSet)
    }
}
