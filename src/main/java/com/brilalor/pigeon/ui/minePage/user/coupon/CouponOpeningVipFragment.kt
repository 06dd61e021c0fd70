/*
 * A dialog that asks the user to open VIP. In onStart its window is given a transparent
 * background, centred, and sized to 90% of the display width and the full display height. After
 * the view exists, the cancel button dismisses the dialog. The confirm button opens
 * VipPageActivity and then dismisses.
 */
package com.brilalor.pigeon.ui.minePage.user.coupon

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.network.vm.UserAuthViewModel
import com.brilalor.pigeon.ui.mainPage.vip.VipPageActivity
import com.brilalor.pigeon.utils.InjectorUtil

class CouponOpeningVipFragment : DialogFragment() {
    private val viewModel: UserAuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.userAuthViewModelFactory).get(UserAuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_coupon_opening_vip, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only after the dialog has been created, so sizing happens here
        // rather than in onCreateView.
        dialog!!.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            params.gravity = Gravity.CENTER
            val display = activity?.windowManager?.defaultDisplay
            // For example, a display 1080 pixels wide gives a dialog width of (1080 * 0.9).toInt()
            // = 972.
            params.width = (display!!.width * 0.9).toInt()
            params.height = display.height
            attributes = params
        }

    }

    /**
     * Listeners are bound here because requireView() throws until onCreateView has returned a
     * view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
    }

    fun initListener() {
        val views = arrayOf(requireView().findViewById<Button>(R.id.btn_cancel_opening_vip), requireView().findViewById<Button>(R.id.btn_confirm_opening_vip))
        setOnClickListener(*views) {
            // The clicked view is the receiver here, so it is matched by identity against the two
            // buttons; any other view does nothing.
            when (this) {
                requireView().findViewById<Button>(R.id.btn_cancel_opening_vip) -> dismiss()
                requireView().findViewById<Button>(R.id.btn_confirm_opening_vip) -> {
                    // The VIP page is started before dismiss() while requireActivity() still has
                    // an attached activity.
                    VipPageActivity.start(requireActivity())
                    dismiss()
                }
            }

        }
    }

    companion object {
        fun newInstance(): CouponOpeningVipFragment {
            return CouponOpeningVipFragment()
        }
    }
}
