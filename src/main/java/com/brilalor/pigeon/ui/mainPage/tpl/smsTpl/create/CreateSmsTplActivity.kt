/*
 * Lets the user compose an SMS template, either empty or prefilled from a template passed as JSON
 * in the launching intent. setupViews configures the title bar, wires the click and text
 * listeners, registers the result observer and then prefills the fields, in that order. Toolbar
 * buttons insert placeholder tokens at the cursor, and a text watcher keeps a counter label, raw
 * length plus keyword count, against 128. Submitting marks the submit view inactive and asks the
 * view model to create the template; the observer reactivates it and shows an error, shows a
 * review dialog to non-VIP users, or opens the template list for VIP users.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.create

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.reflect.TypeToken
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil
import kotlinx.android.synthetic.main.activity_create_sms_tpl.*

class CreateSmsTplActivity: BaseActivity() {

    // Created on first use through the injected factory and scoped to this activity, so the
    // observer and the submit click share one instance.
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil
            .msgTplViewModelFactory).get(MsgTplViewModel::class.java)
    }
    companion object {
        private const val MSG_TPL = "MSG_TPL"
        /**
         * The template goes through the shared Gson instance under MSG_TPL; with a null template
         * no extra is added and the screen opens empty. The custom transition is applied right
         * after starting.
         */
        fun start(context: Activity, tplAndSignature: TplAndSignatureModel.TPL?) {
            val intent = Intent(context, CreateSmsTplActivity::class.java)
            if (tplAndSignature != null) {
                intent.putExtra(MSG_TPL, GlobalUtil.gson.toJson(tplAndSignature))
            }
            context.startActivity(intent)
            context.overridePendingTransition(
                R.anim.anl_push_bottom_in,
               R.anim.anl_push_up_out
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_sms_tpl)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported as one page view.
        TCAgent.onPageStart(this, "创建模板页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "创建模板页")
    }


    // Leaves the fields as setupViews set them when the extra is missing or blank; the return
    // inside let exits initParams itself.
    private fun initParams() {
        val type = object : TypeToken<TplAndSignatureModel.TPL>() {}.type
        intent.getStringExtra(MSG_TPL)?.let {
            if (it.isBlank()) {
                return
            }
            val tpl : TplAndSignatureModel.TPL = GlobalUtil.gson.fromJson(it, type)
            name_text.setText(tpl.name)
            // Same formula as the text watcher, but computed on the raw content: for example,
            // length 20 with a keyword count of 6 shows "26/128".
            if (tpl.content.isNotEmpty()) {
                val keyCount = GlobalUtil.calculateKeyWordsCount(tpl.content)
                sms_content_edit_text.setText(GlobalUtil.formatSmsTpl(tpl.content))
                count_text_label.text = "${keyCount+tpl.content.length}/128"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        super.setupViews()
        titleLabel.text = "模板名称:"
        val padding = dp2px(16f)
        titleBarNavigateBefore.setPadding(padding, padding, padding, padding)
        tvRightText.visible()
        GlobalUtil.setViewStatus(tvRightText, true)
        tvRightText.text = GlobalUtil.getString(R.string.submit)
        tvRightText.textSize = 15f
        tvBarNavTitle.text = GlobalUtil.getString(R.string.create_sms_tpl)
        repleace_tpl.visibility = View.GONE
        note_label.visibility = View.GONE
        count_text_label.text = "0/128"
        // Listeners and the observer are set up before initParams, so prefilling already reaches
        // the installed text watcher.
        initListener()
        observe()
        initParams()
    }

    fun initListener() {
        setOnClickListener(iv_code_btn, iv_qr_btn, iv_key_btn, iv_phone_btn, content_preview_btn,
            titleBarNavigateBefore) {
            when (this) {
                iv_code_btn -> {
                    // Each token needs the remaining room, counted on raw length, to be above its
                    // own threshold: 6 here, 3 and 10 below. For example, 122 characters leave 6,
                    // which is not above 6, so nothing is inserted.
                    if (128 - sms_content_edit_text.text.length > 6) {
                        sms_content_edit_text.text.insert(sms_content_edit_text.selectionStart,
                            GlobalUtil.colorText("#包裹编号#"))
                    }
                }
                iv_qr_btn -> {
                    "暂不支持运单号变量".showToast()
                }
                iv_key_btn -> {
                    if (128 - sms_content_edit_text.text.length > 3) {
                        sms_content_edit_text.text.insert(sms_content_edit_text.selectionStart,
                            GlobalUtil.colorText("#取件码#"))
                    }
                }
                iv_phone_btn -> {
                    if (128 - sms_content_edit_text.text.length > 10) {
                        sms_content_edit_text.text.insert(sms_content_edit_text.selectionStart,
                            GlobalUtil.formatSmsTpl("#快递员手机号#"))
                    }
                }
                content_preview_btn -> {
                    TCAgent.onEvent(this@CreateSmsTplActivity, "创建模板页-预览button")
                    GlobalUtil.showAlertDialog(context, "短信预览", "【短信签名】"+sms_content_edit_text.text+"\n-----------------------\n"+
                            "（短信签名+短信内容）70字以内，按一条短信计费", "知道了",
                        "",
                        true, okMethod = {

                        }, cancelMethod = {

                        }
                    )

                }
                titleBarNavigateBefore -> {
                    // Leaves the screen first and then logs the back event.
                    super.onBackPressed()
                    TCAgent.onEvent(this@CreateSmsTplActivity, "创建模板页-返回button")
                }
            }
            // Runs after the when for every button in this group, moving the cursor to the end of
            // the content.
            sms_content_edit_text.setSelection(sms_content_edit_text.length())
        }
        sms_content_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Recomputed after every edit, including token inserts and the clear button.
                val keyCount = GlobalUtil.calculateKeyWordsCount(s.toString())
                count_text_label.text = "${keyCount+s.toString().length}/128"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        setOnClickListener(tvRightText, clear_text_btn) {
            when(this) {
                tvRightText -> {
                    val name = name_text.text.toString()
                    val content = sms_content_edit_text.text.toString()
                    // A blank but non-empty name or content passes this check; only empty strings
                    // are rejected.
                    if (name.isEmpty() || content.isEmpty()) {
                        TCAgent.onEvent(this@CreateSmsTplActivity, "创建模板页-提交button")
                        "输入参数有误，请检查模板名称或模板内容是否为空".showToast()
                        return@setOnClickListener
                    }
                    // The observer sets this back to true on every result, success or failure, so
                    // the view stays inactive only while the request is pending.
                    GlobalUtil.setViewStatus(tvRightText, false)
                    viewModel.createSmsTpl(RequestCSTplModel(
                        name_text.text.toString(), sms_content_edit_text.text.toString(),0
                    ))
                }
                clear_text_btn -> {
                    TCAgent.onEvent(this@CreateSmsTplActivity, "创建模板页-清空button")
                    // Clearing fires the watcher, which resets the label to the keyword count of
                    // an empty string plus 0.
                    sms_content_edit_text.editableText.clear()
                }
            }
        }
    }

    private fun observe() {
        // Keeps a repeated call from adding a second observer to the same LiveData, which would
        // handle each result twice.
        if (!viewModel.createMsgTplLiveData.hasObservers()) {
            viewModel.createMsgTplLiveData.observe(this, Observer { result ->
                GlobalUtil.setViewStatus(tvRightText, true)
                // A null success value sends the error to ResponseHandler to build the toast text.
                val requestResult = result.getOrNull()
                if (null == requestResult) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@Observer
                }

                requestResult.run {
                    // Any code other than "200" shows the server message, or nothing when msg is
                    // null.
                    if (code == "200") {
                        // The !! throws if no user is logged in. A null account also counts as
                        // non-VIP here, because null is not equal to 1.
                        if (GlobalUtil.LOGGED_IN_USER!!.account?.isVip != 1) {
                            CommonDialog(
                                this@CreateSmsTplActivity,
                                R.style.dialog,
                                true,
                                "模板已进入人工审核，请耐心等待~购买会员无需等待模板审核，立即通过！",
                                CommonDialog.OnCloseListener { dialog, confirm ->
                                    if (confirm) {
                                        // Both buttons close the dialog and finish this screen;
                                        // confirming also opens the VIP page first.
                                        VipPageActivity.start(this@CreateSmsTplActivity)
                                    }
                                    if (null != dialog) {
                                        dialog.dismiss()
                                    }
                                    finish()
                                }
                            ).setTitle("审核提示")
                                .setNegativeButton("知道了")
                                .setPositiveButton("购买会员")
                                .show()
                        } else {
                            // VIP users skip the dialog: the template list opens with 0 and this
                            // screen closes.
                            MLMsgTplActivity.start(this@CreateSmsTplActivity, 0)
                            finish()
                        }

                    } else {
                        msg?.showToast()
                    }
                }
            })
        }

    }
}
