/*
 * Shows the result of a WeChat payment and sends the user on from it. onCreate and onNewIntent
 * give the current intent to the WeChat API object, which calls back onResp. onResp reads the
 * "_wxapi_payresp_extdata" extra to tell a balance top-up ("account_invest") from any other
 * purchase, fills the result views, and posts a PayResultEvent for PayActivity and for
 * WebViewActivity. It also binds the return button, whose target depends on that extra and the
 * error code. Back presses do nothing, so the button is the only way out.
 */
package com.brilalor.pigeon.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.PayResultEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.ui.minePage.account.invest.InvestActivity
import com.brilalor.pigeon.ui.minePage.account.invest.PayActivity
import kotlinx.android.synthetic.main.activity_wx_pay_result.*
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler{

    /**
     * Null until onCreate creates it, so every use goes through ?.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_pay_result)

        api = WXAPIFactory.createWXAPI(this, null)
        // handleIntent parses the intent and calls onReq or onResp on this handler.
        api?.handleIntent(intent, this)
    }

    override fun setupViews() {
        super.setupViews()
        titleBarNavigateBefore.visibility = View.GONE
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // onResp reads its extra from `intent`, so this replacement makes it see the new intent's
        // data rather than the first launch's.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    /**
     * Routing: "account_invest" with code 0 goes to MainActivity and with any other code to
     * InvestActivity. Any other extra with code 0 goes to InvestActivity, which matches the "立即充值"
     * label, and otherwise to VipPageActivity.
     */
    private fun initLinstener(wxPayExtData: String, code: Int) {
        setOnClickListener(return_btn) {
            if (wxPayExtData == "account_invest") {
                if (code == 0) {
                    MainActivity.start(this@WXPayEntryActivity)
                } else {
                    InvestActivity.start(this@WXPayEntryActivity)
                }
            } else {
                if (code == 0) {
                    InvestActivity.start(this@WXPayEntryActivity)
                } else {
                    VipPageActivity.start(this@WXPayEntryActivity)
                }

            }
            // Posted whatever the route, so subscribers reload account data before this screen
            // closes.
            EventBus.getDefault().post(ReloadAccountEvent())
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        // Throws NullPointerException if the intent lacks this extra.
        val wxPayExtData = intent.getStringExtra("_wxapi_payresp_extdata")!!
        // The button is bound before the type check, so it works for any response type. The views
        // are filled only for type 5.
        initLinstener(wxPayExtData, resp!!.errCode)
        // 5: WeChat pay response type
        if (resp.type == 5) {
            // Only errCode 0 counts as success. Every other code takes the failure branch.
            if (resp.errCode != 0) {
                if (wxPayExtData == "account_invest") {
                    pay_result_img.setImageDrawable(getDrawable(R.drawable.ic_pay_fail))
                    pay_result_text.text = "充值失败，请再次尝试~"
                    return_btn.text = "返回"
                    tvBarNavTitle.text = "支付结果"
                    // The extra tips line is shown only for a failed top-up.
                    tv_wx_pay_result_tips.visibility = View.VISIBLE
                } else {
                    pay_result_img.setImageDrawable(getDrawable(R.drawable.ic_pay_fail_vip))
                    pay_result_text.text = "付款失败，建议重新尝试~"
                    return_btn.text = "返回"
                    tvBarNavTitle.text = "会员购买失败"
                    tv_wx_pay_result_tips.visibility = View.GONE
                }
                TCAgent.onPageStart(this, "支付失败页")

                // Each event names a target class, so subscribers can tell which screen a result
                // is meant for.
                EventBus.getDefault().post(PayResultEvent(PayActivity::class.java,false))
                EventBus.getDefault().post(PayResultEvent(WebViewActivity::class.java,false))
            } else {
                if (wxPayExtData == "account_invest") {
                    pay_result_img.setImageDrawable(getDrawable(R.drawable.ic_pay_success))
                    pay_result_text.text = "充值成功，快去发短信吧！"
                    return_btn.text = "返回"
                    tvBarNavTitle.text = "支付结果"
                } else {
                    pay_result_img.setImageDrawable(getDrawable(R.drawable.ic_pay_success_vip))
                    pay_result_text.text = "尊敬的PLUS 会员，优惠券已发放至您的账号，\n快去充值使用吧~"
                    return_btn.text = "立即充值"
                    tvBarNavTitle.text = "会员购买成功"
                }
                tv_wx_pay_result_tips.visibility = View.GONE
                //支付结果
                TCAgent.onPageStart(this, "支付成功页")
                EventBus.getDefault().post(PayResultEvent(PayActivity::class.java,true))
                EventBus.getDefault().post(PayResultEvent(WebViewActivity::class.java,true))
            }
        }
    }

    /**
     * Left empty so the system back key does nothing on this screen.
     */
    override fun onBackPressed() {
    }

}
