/*
 * Drives an SMS-code login screen: phone and code fields feed two validity flags that, together
 * with the agreement checkbox, decide whether the resend and login controls are enabled. Sending a
 * code goes through UserAuthViewModel, and a successful reply stores an end time in GlobalUtil and
 * starts a per-second countdown that later instances resume. A successful login stores the user
 * and token in GlobalUtil, posts AuthSuccessEvent and then requests the VIP check, whose reply
 * binds a push alias. The same AuthSuccessEvent comes back through onMessageEvent and opens a
 * reminder dialog that finishes the activity on confirm.
 */
package com.brilalor.pigeon.ui.minePage.user.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.CompoundButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.velnofen.cachemanage.CacheUtil
import com.igexin.sdk.PushManager
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.AuthSuccessEvent
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.logV
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.model.CaptchaModel
import com.brilalor.pigeon.model.UserLoginResultModel
import com.brilalor.pigeon.model.UserModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestIsVIPModel
import com.brilalor.pigeon.network.model.RequestResultModel
import com.brilalor.pigeon.network.model.RequestSmsCaptchaModel
import com.brilalor.pigeon.network.model.RequestUserModel
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.MainActivity
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.common.WebViewActivity
import com.brilalor.pigeon.utils.InjectorUtil
import com.brilalor.pigeon.utils.MySpannableString

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_send_sms_captcha.*
import org.greenrobot.eventbus.EventBus

class UserLoginActivity : BaseActivity() {

    /**
     * True only when the code field holds exactly four characters; set by the code field's
     * watcher.
     */
    var verifyCaptcha = false
    /**
     * Written from the timer thread while a countdown runs; the watchers read it to keep the
     * resend control off during a countdown.
     */
    var isCounting = false
    var mineIsStart = false
    /**
     * Created on the first image-captcha success and reused on later ones so only one dialog
     * exists.
     */
    var captchaDialog: ConfirmCaptchaDialog? = null

    /**
     * Reused for every SMS request; only its mobile field is set here before each send.
     */
    val requestSmsModel = RequestSmsCaptchaModel()

    /**
     * Scoped to this activity, so the LiveData it exposes outlive observe() calls within the same
     * activity instance.
     */
    val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory)
            .get(UserAuthViewModel::class.java)
    }

    companion object {
        /**
         * FLAG_ACTIVITY_SINGLE_TOP makes a launch reuse this activity when it is already on top
         * instead of stacking a second login screen.
         */
        fun start(context: Context) =
            context.startActivity(
                Intent(
                    context,
                    UserLoginActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_sms_captcha)
    }

    override fun onResume() {
        super.onResume()

        // Paired with onPageEnd in onPause so the analytics page duration covers only the visible
        // period.
        TCAgent.onPageStart(this, "登录/注册页面")
    }

    override fun onPause() {
        super.onPause()

        TCAgent.onPageEnd(this, "登录/注册页面")
    }

    override fun onStop() {
        super.onStop()

        mineIsStart = false
    }

    /**
     * True when the phone field is non-empty and passes GlobalUtil.regexPhone; gates both sending
     * a code and logging in.
     */
    var verifyPhoneNum = false

    override fun setupViews() {
        super.setupViews()

        initListener()

        // Both controls start disabled; the watchers and the countdown enable them once input is
        // valid.
        GlobalUtil.setViewStatus(re_send_text, false)
        GlobalUtil.setViewStatus(login_btn, false)

        // A non-zero end time left in GlobalUtil from an earlier send resumes the countdown
        // instead of allowing an immediate resend.
        if (GlobalUtil.smsSendEndCountTime != 0L)
            countDownTimer(GlobalUtil.smsSendEndCountTime)
        else
            GlobalUtil.setViewStatus(re_send_text, phone_input_text.text.toString() != "" && GlobalUtil.regexPhone(phone_input_text.text.toString()))

        // Builds the agreement text with two clickable spans, each logging an analytics event and
        // opening the matching page in WebViewActivity.
        val agreeText = MySpannableString(this@UserLoginActivity, "我已阅读并同意用户协议和隐私政策")
            .first("用户协议")
            .onClick(check_agree) {
                TCAgent.onEvent(this@UserLoginActivity, "注册页-用户协议button")
                WebViewActivity.start(this@UserLoginActivity, "用户协议", "http://app-site.example/userAgreement/")
            }
            .textColor(R.color.default_bg_color)
            .underline()
            .first("隐私政策")
            .onClick(check_agree) {
                TCAgent.onEvent(this@UserLoginActivity, "注册页-隐私政策button")
                WebViewActivity.start(this@UserLoginActivity, "隐私政策", "http://app-site.example/privacyPolicy/\n")
            }
            .textColor(R.color.default_bg_color)
            .underline()
        check_agree.text = agreeText

        // Registered after the views are wired, since every observer writes to these views.
        observe()
    }

    // Ticks once per second by rescheduling itself until endTime is reached
    fun countDownTimer(endTime: Long) {

        // Each call uses a fresh Timer that fires once after one second, then cancels itself and
        // calls countDownTimer again, so only one pending task exists at a time.
        val timer = Timer()
        // Remaining whole seconds until endTime; for an end time 60,500 ms away, 60,500 / 1000 is
        // 60 in Long division, and the first tick shows "59s后重新获取".
        var countDownTime = Math.ceil(((endTime - Date().time) / 1000).toDouble()).toInt()
        timer.schedule(object : TimerTask() {
            override fun run() {
                var s: String

                countDownTime--
                isCounting = countDownTime > 0

                // While seconds remain, the next tick recomputes from endTime rather than carrying
                // the counter, so the display stays tied to the stored end time.
                if (countDownTime > 0) {
                    s = "${countDownTime}s后重新获取"
                    timer.cancel()
                    countDownTimer(endTime)
                } else {
                    // At zero the cached timer entry is cleared and the text switches back to the
                    // resend prompt; an end time already past gives a count of zero or less, so it
                    // lands here on the first tick.
                    CacheUtil.clear("SMS_SEND_TIMER_COUNT")
                    timer.cancel()
                    s = "重新获取验证码"
                }
                // TimerTask runs on the Timer's background thread, so the view updates are posted
                // to the UI thread.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        re_send_text.text = s
                        GlobalUtil.setViewStatus(re_send_text, !isCounting && verifyPhoneNum)
                    }
                })
            }
        }, 1000)
    }

    //刷新短信验证码
    public fun refreshSmsCaptcha() {
        // The number is read at send time, so edits after validation but before the tap are what
        // gets sent.
        requestSmsModel.mobile = phone_input_text.text.toString()
        viewModel.getSmsCaptcha(requestSmsModel)

        // Resend is disabled and its text replaced until the SMS observer reports success or
        // failure.
        GlobalUtil.setViewStatus(re_send_text, false)
        re_send_text.text = "正在获取验证码"
    }

    /**
     * Back goes to MainActivity and finishes this screen, the same as the back image button.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
        finish()
    }

    fun initListener() {

        setOnClickListener(
            back_btn_img,
            re_send_text,
            login_btn
        ) {

            if (this == back_btn_img) {
                MainActivity.start(this@UserLoginActivity)
                finish()
                return@setOnClickListener
            }

            // Resend only sends when the phone is valid; otherwise it shows a toast and sends
            // nothing.
            if (this == re_send_text) {
                TCAgent.onEvent(this@UserLoginActivity, "获取验证码button")
                if (verifyPhoneNum)
                    refreshSmsCaptcha()
                else
                    "请输入有效手机号码".showToast()
                return@setOnClickListener
            }

            if (this == login_btn) {
                TCAgent.onEvent(this@UserLoginActivity, "注册页-登录button")
                // Code validity is checked before the phone number, so with both invalid only the
                // code toast appears.
                if (!verifyCaptcha) {
                    "请输入有效验证码".showToast()
                    return@setOnClickListener
                }

                if (!verifyPhoneNum) {
                    "请输入有效手机号码".showToast()
                    return@setOnClickListener
                }

                val request = RequestUserModel()
                request.phoneNum = phone_input_text.text.toString()
                request.smsCode = captcha_input.text.toString()
                // An empty referral field is sent as an empty string.
                request.refer = if (!TextUtils.isEmpty(recommendId_input.text.toString())) recommendId_input.text.toString() else ""

                // The button is disabled while the request is pending; the login observer restores
                // its text and status whatever the outcome.
                login_btn.text = "正在登陆."
                GlobalUtil.setViewStatus(login_btn, false)

                viewModel.userLogin(request)
                return@setOnClickListener
            }
        }

        captcha_input.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    TCAgent.onEvent(this@UserLoginActivity, "请输入验证码")
                }
            }
        }

        phone_input_text.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    TCAgent.onEvent(this@UserLoginActivity, "请输入手机号码")
                }
            }
        }

        captcha_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // For example "1234" gives true and "123" or "12345" give false.
                verifyCaptcha = p0.toString() != "" && p0.toString().length == 4
                GlobalUtil.setViewStatus(re_send_text, verifyPhoneNum && !isCounting)
                // Login needs a valid code, a valid phone and the agreement checked; the checkbox
                // listener recomputes the same condition.
                GlobalUtil.setViewStatus(login_btn, verifyCaptcha && verifyPhoneNum && check_agree.isChecked)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        phone_input_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Every edit re-runs the regex on the whole text and refreshes both controls so
                // they track the latest input.
                verifyPhoneNum = phone_input_text.text.toString() != "" && GlobalUtil.regexPhone(phone_input_text.text.toString())
                GlobalUtil.setViewStatus(re_send_text, verifyPhoneNum && !isCounting)
                GlobalUtil.setViewStatus(login_btn, verifyCaptcha && verifyPhoneNum && check_agree.isChecked)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        check_agree.setOnCheckedChangeListener { button, boolean ->
            GlobalUtil.setViewStatus(login_btn, verifyCaptcha && verifyPhoneNum && check_agree.isChecked)
        }
    }

    private fun observe() {

        // The hasObservers guards keep a second call from adding duplicate observers to the same
        // LiveData.
        if (!viewModel.smsCaptchaLiveData.hasObservers())
            viewModel.smsCaptchaLiveData.observe(this, Observer { result ->
                val model = result.getOrNull()
                if (model == null) {
                    // A failed request turns the exception into a tip from ResponseHandler and
                    // restores the resend control so the user can retry.
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()

                    re_send_text.text = "获取短信验证码"
                    GlobalUtil.setViewStatus(re_send_text, verifyPhoneNum && !isCounting)
                } else {
                    when ((model as CaptchaModel).code) {
                        "200" -> {
                            // Success stores the end time globally so a later instance of this
                            // screen resumes the same countdown in setupViews.
                            GlobalUtil.smsSendEndCountTime = Date().time + GlobalUtil.timerDuration
                            countDownTimer(GlobalUtil.smsSendEndCountTime)
                        }
                        else -> {
                            (model.msg)?.showToast()

                            re_send_text.text = "获取短信验证码"
                            GlobalUtil.setViewStatus(re_send_text, verifyPhoneNum && !isCounting)
                        }
                    }
                }
            })

        if (!viewModel.imgCaptchaLiveData.hasObservers())
            viewModel.imgCaptchaLiveData.observe(this, object : Observer<Result<RequestResultModel>> {
                override fun onChanged(result: Result<RequestResultModel>?) {
                    val model = result?.getOrNull()
                    if (model == null) {
                        ResponseHandler.getFailureTips(result?.exceptionOrNull()).showToast()
                    } else if ((model as CaptchaModel).bizCode?.code.equals("10000")) {
                        // The image arrives as Base64 text in model.data and is decoded to bytes
                        // and then a Bitmap for the dialog.
                        val bitmapArray = Base64.decode(model.data, Base64.DEFAULT)
                        var bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)

                        // A new dialog is shown on the first success; a hidden existing one is
                        // shown again, and its bitmap is replaced either way.
                        if (captchaDialog == null) {
                            captchaDialog = ConfirmCaptchaDialog(this@UserLoginActivity)
                            captchaDialog?.setCanceledOnTouchOutside(false)
                            captchaDialog?.show()
                        } else if (captchaDialog!!.isShowing == false) {
                            captchaDialog?.show()
                        }
                        captchaDialog?.bmp = (bitmap)


                        // Closing the dialog sets the resend control's status to true regardless
                        // of phone validity or countdown.
                        captchaDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(p0: DialogInterface?) {

                                GlobalUtil.setViewStatus(re_send_text, true)
                            }
                        })
                    } else
                        (model.bizCode!!.desc)?.showToast()
                }
            })

        if (!viewModel.userLoginLiveData.hasObservers())
        viewModel.userLoginLiveData.observe(this, object : Observer<Result<RequestResultModel>> {
            override fun onChanged(result: Result<RequestResultModel>?) {
                // Reset before examining the result so the button comes back after failures as
                // well as success.
                login_btn.text = "登陆"
                GlobalUtil.setViewStatus(login_btn, true)
                val model = result?.getOrNull()
                if (model == null) {
                    ResponseHandler.getFailureTips(result?.exceptionOrNull()).showToast()
                    return
                }

                when ((model as UserLoginResultModel).code) {
                    "200" -> {
                        // On code 200 the returned data becomes the logged-in user with no
                        // account, and its token becomes GlobalUtil.AUTHORIZATION; a null data or
                        // token throws here.
                        GlobalUtil.LOGGED_IN_USER = UserModel(model.data!!, null)
                        GlobalUtil.AUTHORIZATION = GlobalUtil.LOGGED_IN_USER?.basic?.token!!

                        // Posting AuthSuccessEvent also reaches this activity's own
                        // onMessageEvent, which opens the reminder dialog.
                        EventBus.getDefault().post(AuthSuccessEvent())

                        // Starts the VIP check whose observer binds the push alias.
                        bindAlis()
                    }
                    else -> {
                        // Other codes show the server message, or the fallback text, in the note
                        // label below the form.
                        note_text_label.visibility = View.VISIBLE
                        note_text_label.text = model.msg ?: "未知错误"
                    }
                }

                (model.msg)?.showToast()
            }
        })

        if (!viewModel.checkVIPLiveData.hasObservers())
        viewModel.checkVIPLiveData.observe(this, object : Observer<Result<RequestResultModel>> {
            override fun onChanged(result: Result<RequestResultModel>?) {
                val model = result?.getOrNull()
                if (model == null) {
                    ResponseHandler.getFailureTips(result?.exceptionOrNull()).showToast()
                    return
                }

                // Binding only happens on code 200 with a non-empty uuid; other replies are
                // ignored without a message.
                if ((model as RequestIsVIPModel).code.equals("200") &&
                    !TextUtils.isEmpty(model.data.uuid)
                ) {

                    // The logged-in user is rebuilt with the new uuid while keeping its account,
                    // so later reads of GlobalUtil see the uuid.
                    val basic = GlobalUtil.LOGGED_IN_USER!!.basic
                    basic.uuid = model.data.uuid
                    GlobalUtil.LOGGED_IN_USER =
                        UserModel(basic, GlobalUtil.LOGGED_IN_USER!!.account)

                    logV("GTIntentService", " login UUID = ${GlobalUtil.LOGGED_IN_USER!!.basic.uuid}")

                    // The uuid is bound as the push alias for this device's push client id.
                    PushManager.getInstance()
                        .bindAlias(
                            this@UserLoginActivity,
                            GlobalUtil.LOGGED_IN_USER!!.basic.uuid,
                            PushManager.getInstance()
                                .getClientid(this@UserLoginActivity)
                        )
                }
            }
        })
    }

    private fun bindAlis() {
        // Called with an empty argument.
        viewModel.fetchCheckVIP("")
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only AuthSuccessEvent opens the reminder; other events get only the base handling.
        if (messageEvent is AuthSuccessEvent) {
            CommonDialog(
                this,
                R.style.dialog,
                false,
                "1、云鸽：快递员通知神器为快递员/外卖员专用APP \n2、近期发现市场上有人冒充云鸽APP进行投资诈骗活动，特此提醒",
                CommonDialog.OnCloseListener { _, confirm ->
                    if (confirm) {
                        // Only confirming closes the login screen; dismissing without confirm
                        // leaves it open.
                        finish()
                    }
                }
            ).setTitle("提醒").setPositiveButton("确认").show()
        }
    }

}
