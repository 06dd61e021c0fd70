/*
 * Shows a centered dialog where the user types text for a new self-defined SMS template and
 * submits it through MsgTplViewModel. onStart sizes the dialog window and grabs the edit text.
 * onActivityCreated wires the cancel, close and confirm clicks and subscribes once to the view
 * model's create result. A success code opens an alert whose first callback posts a
 * RefreshSelfSignatureViewEvent for SelfSignatureFragment and closes this dialog; any other code,
 * or a failed request, is reported as a toast.
 */
package com.brilalor.pigeon.ui.mainPage.tpl.signature

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.RefreshSelfSignatureViewEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.network.ResponseHandler
import com.brilalor.pigeon.network.model.RequestCSTplModel
import com.brilalor.pigeon.network.vm.MsgTplViewModel
import com.brilalor.pigeon.utils.InjectorUtil

import org.greenrobot.eventbus.EventBus

class CreateSelfSignatureFragment : DialogFragment() {

    var editText: EditText? = null

    companion object {
        fun newInstance() = CreateSelfSignatureFragment()
    }

    /**
     * Scoped to this dialog fragment and created on first use through the factory from
     * InjectorUtil.
     */
    private val viewModel: MsgTplViewModel by lazy {
        ViewModelProvider(
            this, InjectorUtil.msgTplViewModelFactory
        ).get(MsgTplViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_self_sign, container, false)
    }


    override fun onStart() {
        super.onStart()
        val window: Window? = dialog!!.window
        if (window != null) {
            // Color value 0 is fully transparent, so only the inflated layout's own background
            // shows.
            window.setBackgroundDrawable(ColorDrawable(0))
            val windowManager: WindowManager = this.activity?.windowManager!!
            val display = windowManager.defaultDisplay
            val layoutParams: WindowManager.LayoutParams =
                window.attributes
            layoutParams.gravity = Gravity.CENTER
            // Width is 90% of the display width, e.g. 1080 px gives 972 px; height takes the full
            // display height.
            layoutParams.width = (display.width * 0.9).toInt()
            layoutParams.height = display.height
            window.attributes = layoutParams
            // Assigned here rather than in onCreateView, so editText stays null until the dialog
            // has started; the confirm handler reads it through a safe call.
            editText = window.findViewById<View>(R.id.editText_create_self_sign) as EditText
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
        observe()
    }

    fun initListener() {
        val view = requireView()
        setOnClickListener(
            view.findViewById<Button>(R.id.btn_cancel_create_self_sign),
            view.findViewById<Button>(R.id.btn_confirm_create_self_sign),
            view.findViewById<ImageView>(R.id.iv_cancel_create_self_sign)
        ) {
            val assigned = this
            when (this) {
                // this is the clicked view, and View.findViewById returns the view itself when its
                // own id matches. Each branch therefore matches only the control with that id; for
                // example, tapping the close icon matches the second cancel entry.
                assigned.findViewById<Button>(R.id.btn_cancel_create_self_sign),
                assigned.findViewById<ImageView>(R.id.iv_cancel_create_self_sign)
                -> {
                    dismiss()
                }
                assigned.findViewById<Button>(R.id.btn_confirm_create_self_sign) -> {
                    val model = RequestCSTplModel()
                    // Name and content both take the same typed text; type is fixed at 1 for this
                    // request.
                    model.name = editText?.text.toString()
                    model.content = editText?.text.toString()
                    model.type = 1
                    viewModel.createSmsTpl(model)
                }
            }
        }
    }

    private fun observe() {
        // hasObservers keeps a second observer off the same LiveData when this method runs again,
        // which would otherwise handle each result twice.
        if (!viewModel.createMsgTplLiveData.hasObservers()) {
            viewModel.createMsgTplLiveData.observe(viewLifecycleOwner, Observer {
                // The LiveData carries a Kotlin Result: getOrNull is null on failure, which falls
                // through to the elvis branch that toasts the error text from ResponseHandler.
                it.getOrNull()?.also { model ->
                    when (model.code) {
                        "200" -> {
                            val context = this.requireActivity()
                            GlobalUtil.showAlertDialog(
                                context,
                                "审核提示",
                                "您的短信模板已经入人工审核状态，人工审核时间为每天早8:00至晚10:00,自提交5分钟内完成审核，请耐心等待",
                                "知道了",
                                "",
                                false,
                                {
                                    EventBus.getDefault().post(
                                        RefreshSelfSignatureViewEvent(
                                            SelfSignatureFragment::class.java
                                        )
                                    )
                                    dismiss()
                                },
                                {}
                            )

                        }
                        else -> {
                            model.msg?.let { msg -> msg.showToast() }
                        }
                    }
                } ?: ResponseHandler.getFailureTips(it.exceptionOrNull()).showToast()
            })
        }
    }

}
