/*
 * Shows the outcome of a payment as a full screen with one action button. start packs the result
 * code, payment kind and title into the launching Intent; setupViews reads them back and passes
 * them to showImageAndText, which picks the icon, message and button label, and to initListener,
 * which picks the screen to open next. Back presses are swallowed and the close icon is hidden, so
 * the button is how the user leaves.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_pay_result.*

class PayResultActivity : BaseActivity() {
    private val viewModel by lazy {
        ViewModelProvider(this,
            InjectorUtil.userAuthViewModelFactory).get(UserAuthViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParams()
        setContentView(R.layout.activity_pay_result)
    }

    private fun initParams() {

    }


    override fun setupViews() {
        super.setupViews()
        // A missing extra reads as -1, which matches none of the branches in showImageAndText or
        // the success checks in initListener.
        val payResult: Int = intent.getIntExtra(PAY_RESULT, -1)
        val payType: Int = intent.getIntExtra(PAY_TYPE, -1)
        var title: String = intent.getStringExtra(TITLE).toString()
        tvBarNavTitle.text = title
        titleBarNavigateBefore.setImageResource(R.drawable.ic_close)
        val padding = dp2px(16f)
        titleBarNavigateBefore.setPadding(padding, padding, padding, padding)
        tvRightText.visibility = View.INVISIBLE
        tvRightText.setPadding(0, 0, dp2px(15f), 0)
        // The navigate-back icon is restyled and then hidden, so the title bar offers no way out.
        titleBarNavigateBefore.visibility = View.GONE
        showImageAndText(payResult, payType)
        initListener(payResult, payType)

    }

    /**
     *  展示图像文字
     *  payType == 0  会员购买
     *  payType == 1  投资
     *  payResult == 0  成功
     *  payResult == 1  失败
     */
    private fun showImageAndText(payResult: Int, payType: Int) {
        // Only results 0 and 1 change the views; any other value leaves the layout as inflated.
        // For example payResult 0 with payType 0 shows the member coupon text and a top-up button.
        if (payResult == 0) {
            TCAgent.onPageStart(this, "支付成功页");
            // The extra tips line only appears for a failed payment that is not a member purchase.
            tv_ali_pay_result_tips.visibility = View.GONE
            if (payType == 0) {
                tv_pay_result_img.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_pay_success_vip, null),
                    null,
                    null
                )
                tv_pay_result_img.text = "尊敬的PLUS 会员，优惠券已发放至您的账号，\n快去充值使用吧~"
                btn_pay_result.text = "立即充值"
            } else {
                tv_pay_result_img.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_pay_success, null),
                    null,
                    null
                )
                tv_pay_result_img.text = "充值成功，快去发短信吧！"
                btn_pay_result.text = "返回"
            }
        } else if (payResult == 1) {
            // Page views for success and failure are reported to TCAgent under separate page
            // names.
            TCAgent.onPageStart(this, "支付失败页");
            if (payType == 0) {
                tv_pay_result_img.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_pay_fail_vip, null),
                    null,
                    null
                )
                tv_pay_result_img.text = "付款失败，建议重新尝试~"
                btn_pay_result.text = "返回"
                tv_ali_pay_result_tips.visibility = View.GONE
            } else {
                tv_pay_result_img.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_pay_fail, null),
                    null,
                    null
                )
                tv_pay_result_img.text = "充值失败，请再次尝试~"
                btn_pay_result.text = "返回"
                // Any payType other than 0 takes this branch, so it is treated as a top-up here.
                tv_ali_pay_result_tips.visibility = View.VISIBLE
            }
        }
    }

    // Does not call super, so the system back action does nothing on this screen.
    override fun onBackPressed() {

    }

    // Picks the next screen from the same two codes: payType 1 success opens MainActivity, payType
    // 1 failure opens InvestActivity to retry, payType 0 success opens InvestActivity to use the
    // coupon, and payType 0 failure opens VipPageActivity. Any payType other than 1 follows the
    // member path.
    fun initListener(payResult: Int, payType: Int) {
        setOnClickListener(btn_pay_result) {
            if (this == btn_pay_result) {
                if (payType == 1) {
                    if (payResult == 0) {
                        MainActivity.start(this@PayResultActivity);
                    } else {
                        InvestActivity.start(this@PayResultActivity)
                    }
                } else {
                    if (payResult == 0) {
                        InvestActivity.start(this@PayResultActivity)
                    } else {
                        VipPageActivity.start(this@PayResultActivity)
                    }
                }
                // The result screen is closed after the next one starts, so it does not stay in
                // the back stack.
                activity!!.finish()
            }
        }
    }

    companion object {
        private const val PAY_RESULT = "PAY_RESULT";//充值 RESULT
        private const val PAY_TYPE = "PAY_TYPE";//充值类别
        private const val TITLE = "TITLE";//充值结果 标题
        /**
         * payResult uses 0 for success and 1 for failure; payType uses 0 for a member purchase and
         * 1 for a top-up.
         */
        fun start(context: Context, payResult: Int, payType: Int, title: String) {
            Intent(context, PayResultActivity::class.java).apply {
                putExtra(PAY_RESULT, payResult)
                putExtra(PAY_TYPE, payType)
                putExtra(TITLE, title)
                // With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task gets
                // the intent through onNewIntent instead of a new copy being created.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(this)
            }
        }
    }
}
