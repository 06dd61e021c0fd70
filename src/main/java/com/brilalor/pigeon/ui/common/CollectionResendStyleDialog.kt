/*
 * Asks the user to confirm a phone number and pick SMS, call or both before a collection notice is
 * sent, then reports the choice through resendStyleClick. initView shows the notice text, fills
 * the editable number field and preselects SMS, which matches smsIsCheck = true. onClick keeps the
 * two option views and the smsIsCheck and callIsCheck flags in step. On confirm it maps the flags
 * to sendWay and normalState, checks the number, calls the callback and then dismisses the dialog.
 */
package com.brilalor.pigeon.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.widget.ResendEditText

//催收建议Dialog
class CollectionResendStyleDialog constructor(
    context: Context, themeStyleId: Int,
    //电话号码
    telNum: String,
    //催收内容
    strNotifiContent: String,
    //事件实现
    mResendStyleClick: resendStyleClick
) : Dialog(context, themeStyleId), View.OnClickListener {
    var telNum = telNum
    var strNotifiContent = strNotifiContent
    var mResendStyleClick = mResendStyleClick
    var mContext: Context = context
    var smsIsCheck = true
    var callIsCheck = false    //方式
    /**
     * sendWay is 0 for SMS only, 1 for call only and 2 for both, as set in onClick.
     */
    var sendWay = 0
    /**
     * Only SMS on its own yields 1; any choice that includes a call yields 2.
     */
    var normalState = 1      //催收状态1 正常催收 2恶意催收

    //事件接口
    interface resendStyleClick {
        //电话号码,发送短信角度,是否正常催收
        fun setResendClick(telPhone: String, sendWay: Int, normalState: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection_resend_dialog)
        window!!.setLayout(mContext.resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        //水平居中显示
        window!!.setGravity(Gravity.CENTER_HORIZONTAL)
        initView()
    }

    private fun initView() {
        //催收内容
        findViewById<TextView>(R.id.tvResendNotificationContent).text = strNotifiContent
        //电话号码，可编辑==============================================================================
        findViewById<ResendEditText>(R.id.editResendInputNum).inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<ResendEditText>(R.id.editResendInputNum).setChangeData(false)
        findViewById<ResendEditText>(R.id.editResendInputNum).setText(telNum)
        //电话号码==============================================================================
        //立即发送方式==============================================================================
        findViewById<TextView>(R.id.tvResendStyleOfSms).isSelected = true
        // SMS starts selected and call does not, mirroring the initial smsIsCheck and callIsCheck
        // values.
        findViewById<TextView>(R.id.tvResendStyleOfSms).setOnClickListener(this)
        findViewById<TextView>(R.id.tvResendStyleOfCall).setOnClickListener(this)
        //立即发送方式==============================================================================
        //关闭
        findViewById<ImageView>(R.id.imgResendClose).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }
        //取消按钮
        findViewById<Button>(R.id.btnResendCancle).setOnClickListener {
            if (isShowing) {
                dismiss()
            }
        }
        //发送事件按钮
        findViewById<Button>(R.id.btnResendOK).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvResendStyleOfSms -> {
                // A tap deselects SMS only while both options are selected, and selects it when it
                // is off. Tapping SMS when it is the only choice does nothing, so at least one
                // method always stays selected.
                if (findViewById<TextView>(R.id.tvResendStyleOfSms)?.isSelected!! && findViewById<TextView>(
                        R.id.tvResendStyleOfCall
                    )?.isSelected!!
                ) {
                    findViewById<TextView>(R.id.tvResendStyleOfSms).isSelected = false
                    smsIsCheck = false
                } else if (!findViewById<TextView>(R.id.tvResendStyleOfSms).isSelected) {
                    findViewById<TextView>(R.id.tvResendStyleOfSms).isSelected = true
                    smsIsCheck = true
                }
            }
            R.id.tvResendStyleOfCall -> {
                // The call option follows the same rule: for example, with only call selected,
                // tapping it leaves it selected.
                if (findViewById<TextView>(R.id.tvResendStyleOfSms)?.isSelected!! && findViewById<TextView>(
                        R.id.tvResendStyleOfCall
                    )?.isSelected!!
                ) {
                    findViewById<TextView>(R.id.tvResendStyleOfCall).isSelected = false
                    callIsCheck = false
                } else if (!findViewById<TextView>(R.id.tvResendStyleOfCall).isSelected) {
                    findViewById<TextView>(R.id.tvResendStyleOfCall).isSelected = true
                    callIsCheck = true
                }
            }
            R.id.btnResendOK -> {
                var tel = findViewById<ResendEditText>(R.id.editResendInputNum).text.toString().trim()
                // The trimmed text must be exactly 13 characters; for example, a 12-character
                // entry falls through to the toast and the dialog stays open.
                if (!TextUtils.isEmpty(tel) && tel.length == 13) {
                    // Both options give normalState 2 and sendWay 2; SMS alone gives 1 and 0; call
                    // alone gives 2 and 1.
                    if (smsIsCheck && callIsCheck) {
                        normalState = 2
                        sendWay = 2
                    } else {
                        if (smsIsCheck) {
                            normalState = 1
                            sendWay = 0
                        }
                        if (callIsCheck) {
                            normalState = 2
                            sendWay = 1
                        }
                    }

                    // The callback receives normalState == 1, so its Boolean is true only when SMS
                    // is the sole choice.
                    mResendStyleClick?.setResendClick(tel, sendWay, normalState == 1)
                    if (isShowing) {
                        dismiss()
                    }
                } else {
                    "请输入手机号".showToast()
                }

            }
        }
    }
}
