/*
 * Lets the user edit an existing SMS template and submit it to the server. The caller's template
 * travels as JSON in the intent. setupViews sets up the title bar, then calls initParams,
 * initListener and observe in that order. A submit disables the button and calls the view model;
 * the LiveData observer re-enables the button and handles the result. On success it broadcasts a
 * refresh event, then either shows a membership prompt or opens the template list, and finishes.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.reflect.TypeToken
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.GlobalUtil.LOGGED_IN_USER
import com.brilalor.pigeon.extension.GlobalUtil.calculateKeyWordsCount
import com.brilalor.pigeon.extension.GlobalUtil.colorText
import com.brilalor.pigeon.extension.GlobalUtil.formatSmsTpl
import com.brilalor.pigeon.extension.GlobalUtil.gson
import com.brilalor.pigeon.extension.GlobalUtil.setViewStatus
import com.brilalor.pigeon.extension.GlobalUtil.showAlertDialog
import com.brilalor.pigeon.extension.dp2px
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.extension.visible
import com.brilalor.pigeon.model.TplAndSignatureModel
import com.brilalor.pigeon.event.UpdateTplEvent
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestUpdateTplModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.ui.base.BaseActivity
import com.brilalor.pigeon.ui.common.CommonDialog
import com.brilalor.pigeon.ui.mainPage.tpl.MLMsgTplActivity
import com.brilalor.pigeon.ui.mainPage.tpl.smsTpl.pass.PassedSmsTplFragment
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil

import kotlinx.android.synthetic.main.activity_create_sms_tpl.*

import org.greenrobot.eventbus.EventBus

class UpdateSmsTplActivity : BaseActivity() {
    /**
     * Taken from the parsed template's id. It stays 0 when no template extra was passed, and that
     * 0 is what gets submitted as the id.
     */
    var tplId: Long? = 0
    var preType: Int? = 1

    /**
     * Lazy, so the view model is only created on first use, by observe or a submit, after the
     * activity exists.
     */
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.msgTplViewModelFactory).get(
            MsgTplViewModel::class.java
        )
    }

    companion object {

        private const val MSG_TPL = "MSG_TPL"
        /**
         * A null template adds no extra, so the screen opens with blank fields and a 0/128
         * counter.
         */
        fun start(context: Activity, tplAndSignature: TplAndSignatureModel.TPL?) {
            val intent = Intent(context, UpdateSmsTplActivity::class.java)
            tplAndSignature?.let {
                intent.putExtra(MSG_TPL, gson.toJson(it))
            }
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_up_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_sms_tpl)
    }

    private fun initParams() {
        // The anonymous TypeToken subclass captures the full type so Gson knows what to build from
        // the string.
        val type = object : TypeToken<TplAndSignatureModel.TPL>() {}.type
        val msgTpl = intent.getStringExtra(MSG_TPL)
        if (!msgTpl.isNullOrBlank()) {
            val msg = gson.fromJson<TplAndSignatureModel.TPL>(msgTpl, type)
            tplId = msg.id
            preType = msg.isPre
            name_text.setText(msg.name)
            // The counter must be set here because the TextWatcher is only attached later, in
            // initListener. It adds calculateKeyWordsCount's result to the raw length: for
            // example, 20 characters with a result of 4 shows 24/128.
            if (msg.content.isNotEmpty()) {
                val keyWordsCount = calculateKeyWordsCount(msg.content)
                sms_content_edit_text.setText(formatSmsTpl(msg.content))
                count_text_label.text = "${msg.content.length + keyWordsCount}/128"
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        titleLabel.text = "模板名称:"
        titleBarNavigateBefore.setImageResource(R.drawable.ic_close)

        val pad = 16f.dp2px()
        titleBarNavigateBefore.setPadding(pad, pad, pad, pad)
        tvRightText.visible()
        setViewStatus(tvRightText, true)
        tvRightText.text = GlobalUtil.getString(R.string.submit)
        tvRightText.textSize = 15f
        tvBarNavTitle.text = GlobalUtil.getString(R.string.update_sms_tpl)
        repleace_tpl.visibility = View.GONE
        note_label.visibility = View.GONE
        // This is the default for an empty template; initParams, which runs right after,
        // overwrites it when the template has content.
        count_text_label.text = "0/128"
        // Fields are filled before listeners are attached, and observe registers last, before any
        // submit can happen.
        initParams()
        initListener()
        observe()
    }

    fun initListener() {
        setOnClickListener(
            iv_code_btn,
            iv_qr_btn,
            iv_key_btn,
            iv_phone_btn,
            content_preview_btn
        ) {
            // The receiver is the clicked view, so each branch matches one of the five buttons.
            when (this) {
                iv_code_btn -> {
                    //剩余字数足够时才插入变量
                    if (128 - sms_content_edit_text.text.length > 6) {
                        // Inserts at the cursor. The room check uses raw text length, not the
                        // weighted count: at 121 characters, 128 - 121 = 7 > 6, so the insert
                        // still happens.
                        sms_content_edit_text.text.insert(
                            sms_content_edit_text.selectionStart,
                            colorText("#包裹编号#")
                        )
                    }
                }
                // This button only shows a notice and inserts nothing.
                iv_qr_btn -> {
                    "暂不支持运单号变量".showToast()
                }
                iv_key_btn -> {
                    // Same cursor insertion as above, but it only needs more than 3 free
                    // characters.
                    if (128 - sms_content_edit_text.text.length > 3) {
                        sms_content_edit_text.text.insert(
                            sms_content_edit_text.selectionStart,
                            colorText("#取件码#")
                        )
                    }
                }
                iv_phone_btn -> {
                    // Needs more than 10 free characters and styles the text with formatSmsTpl
                    // instead of colorText.
                    if (128 - sms_content_edit_text.text.length > 10) {
                        sms_content_edit_text.text.insert(
                            sms_content_edit_text.selectionStart,
                            formatSmsTpl("#快递员手机号#")
                        )
                    }
                }
                content_preview_btn -> {
                    // Built from the current editor text with a placeholder signature in front; it
                    // is only displayed and never sent.
                    val content =
                        "【短信签名】${sms_content_edit_text.text}\n-----------------------\n（短信签名+短信内容）70字以内，按一条短信计费"
                    showAlertDialog(context, "短信预览", content, "知道了", "", true, {}, {})
                }
            }
            // Runs after every button in this group, the preview and notice buttons included, so
            // the cursor always jumps to the end.
            sms_content_edit_text.setSelection(sms_content_edit_text.length())
        }
        sms_content_edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Recomputes the weighted count on every edit, typing and variable inserts alike,
            // using the same formula as initParams.
            override fun afterTextChanged(s: Editable?) {
                val keyWordsCount = calculateKeyWordsCount(s.toString())
                count_text_label.text = "${s.toString().length + keyWordsCount}/128"
            }
        })

        setOnClickListener(tvRightText, clear_text_btn) {
            when (this) {
                tvRightText -> {
                    val tplName = name_text.text.toString()
                    val tplContent: String = sms_content_edit_text.text.toString()
                    // Only exactly empty strings are rejected; whitespace-only input goes through
                    // to the request.
                    if (tplName.isEmpty() || tplContent.isEmpty()) {
                        "输入参数有误，请检查模板名称或模板内容是否为空".showToast()
                    } else {
                        // Disabling the button stops repeat submits; only the observer turns it
                        // back on, on both success and failure.
                        setViewStatus(tvRightText, false)
                        val item = RequestUpdateTplModel().apply {
                            id = tplId
                            content = sms_content_edit_text.text.toString()
                            // The request always sends type 0, whatever the loaded template was.
                            type = 0
                            name = name_text.text.toString()
                        }
                        viewModel.updateTpl(item)
                    }
                }
                clear_text_btn -> {
                    sms_content_edit_text.text.clear()
                }
            }
        }
    }

    private fun observe() {
        // Checking hasObservers keeps a second call from attaching a duplicate observer to the
        // same LiveData.
        if (!viewModel.updateMsgTplLiveData.hasObservers()) {
            viewModel.updateMsgTplLiveData.observe(this, Observer { listData ->
                setViewStatus(tvRightText, true)
                // A null value means the call failed, and the failure tip is built from the
                // exception. A non-null value is a server reply whose code still has to be
                // checked.
                val result = listData.getOrNull()
                if (result == null) {
                    ResponseHandler.getFailureTips(listData.exceptionOrNull()).showToast()
                } else {
                    when (result.code) {
                        "200" -> {
                            //更新成功，通知模板列表刷新数据
                            EventBus.getDefault()
                                .post(UpdateTplEvent(PassedSmsTplFragment::class.java))
                            // LOGGED_IN_USER must be set here, since the !! throws if it is null.
                            // A missing account or isVip counts as non-member because null is not
                            // equal to 1.
                            if (LOGGED_IN_USER!!.account?.isVip != 1) {
                                CommonDialog(
                                    this,
                                    R.style.dialog,
                                    true,
                                    "模板已进入人工审核，请耐心等待~购买会员无需等待模板审核，立即通过！",
                                    object : CommonDialog.OnCloseListener {
                                        // Both dialog buttons end here. Only the confirm button
                                        // opens the membership page, and either way the dialog is
                                        // dismissed and this screen finishes.
                                        override fun onClick(dialog: Dialog?, confirm: Boolean) {
                                            //跳转到会员界面
                                            if (confirm) {
                                                VipPageActivity.start(this@UpdateSmsTplActivity)
                                            }
                                            dialog?.dismiss()
                                            finish()
                                        }
                                    }).setTitle("审核提示")
                                    .setNegativeButton("知道了").setPositiveButton("购买会员").show()
                            } else {
                                // Members skip the review prompt and go straight to the template
                                // list, opened with argument 0.
                                MLMsgTplActivity.start(this, 0)
                                finish()
                            }
                        }
                        else -> {
                            // Any code other than "200" shows the server message if one exists.
                            // The screen stays open with the submit button enabled again so the
                            // user can retry.
                            result.msg?.showToast()
                        }
                    }
                }
            })
        }
    }
}
