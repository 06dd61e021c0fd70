/*
 * Shows a captcha picture, a text box and a confirm button. On confirm, the typed text is stored
 * as picCaptcha in the login screen's requestSmsModel, the screen's view model is asked for an SMS
 * code with that request, and the dialog closes. The image view exists from construction, so bmp
 * can be set before or after the dialog is shown.
 */
package com.brilalor.pigeon.ui.minePage.user.login

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * 图形验证码：填写图中的字符后，连同手机号重新请求短信验证码
 */
class ConfirmCaptchaDialog(private val activity: UserLoginActivity) : Dialog(activity) {

    private val imageView = ImageView(activity)

    var bmp: Bitmap? = null
        set(value) {
            field = value
            imageView.setImageBitmap(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("请输入图形验证码")
        val input = EditText(activity)
        val confirm = Button(activity)
        confirm.text = "确定"
        confirm.setOnClickListener {
            activity.requestSmsModel.picCaptcha = input.text.toString()
            activity.viewModel.getSmsCaptcha(activity.requestSmsModel)
            dismiss()
        }
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(imageView)
            addView(input)
            addView(confirm)
        })
    }
}
