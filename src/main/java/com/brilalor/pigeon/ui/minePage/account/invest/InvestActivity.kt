/*
 * Lets the user choose a top-up amount, either from five preset buttons or by typing one, and
 * passes it to PayActivity. The chosen amount is held in selectAmount. Preset clicks, focus
 * changes on the input field and text edits each rewrite selectAmount and then call updateBtn,
 * which redraws the button highlights and the labels. setupViews renders the default amount first
 * and then wires the listeners. Page visits are reported to TCAgent between onResume and onPause,
 * and a ReloadAccountEvent closes the screen.
 */
package com.brilalor.pigeon.ui.minePage.account.invest

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.event.MessageEvent
import com.brilalor.pigeon.event.ReloadAccountEvent
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invest.*

class InvestActivity : BaseActivity() {

    companion object {
        /**
         * SINGLE_TOP makes an instance already at the top of the task receive the intent instead
         * of stacking a second copy.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, InvestActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    // The amount shown with a ￥ prefix. The default of 20 highlights the 20 button on first
    // display, and 0 means nothing is chosen.
    private var selectAmount = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invest)
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPageEnd, so each resume and pause pair bounds one page
        // visit.
        TCAgent.onPageStart(this, "充值页")
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, "充值页")
    }

    override fun setupViews() {
        super.setupViews()

        tvBarNavTitle.text = GlobalUtil.getString(R.string.invest_amount)
        updateBtn()
        initListener()
    }

    private fun updateBtn() {
        // A preset button is only shown as selected while the custom amount field is not focused
        amount_btn_10.isSelected = (selectAmount == 10 && !anount_input_edit_text.isFocused)
        amount_btn_20.isSelected = (selectAmount == 20 && !anount_input_edit_text.isFocused)
        amount_btn_50.isSelected = (selectAmount == 50 && !anount_input_edit_text.isFocused)
        amount_btn_100.isSelected = (selectAmount == 100 && !anount_input_edit_text.isFocused)
        amount_btn_200.isSelected = (selectAmount == 200 && !anount_input_edit_text.isFocused)
        show_invest_amount_label.text = "￥" + selectAmount.toString()
        // This label shows the logged-in user's usable balance, not the selected amount.
        amount_label.text = "￥${GlobalUtil.LOGGED_IN_USER?.account?.canUse}"
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Any ReloadAccountEvent closes this screen.
        if (messageEvent is ReloadAccountEvent){
            finish()
        }
    }

    fun initListener() {
        pay_next_step_btn.setOnClickListener {
            // An empty field gives 0, so this toast keeps the user here until an amount is chosen
            // or typed.
            if (selectAmount == 0) {
                R.string.invest_amount_not_empty_note.showToast()
            } else {
                // The other arguments are fixed. Finishing afterwards means going back from
                // payment does not return to this screen.
                PayActivity.start(this, selectAmount, "云鸽充值", null, "", 0)
                finish()
            }
            TCAgent.onEvent(this, "充值下一步点击")
        }
        titleBarNavigateBefore.setOnClickListener {
            super.onBackPressed()
            TCAgent.onEvent(this, "充值页-返回button")
        }
        setOnClickListener(
                amount_btn_10,
                amount_btn_20,
                amount_btn_50,
                amount_btn_100,
                amount_btn_200,
                anount_input_edit_text) {

            // Every click first removes focus from the field and hides the keyboard. With the
            // field unfocused, updateBtn can highlight a preset. For example, tapping the 50
            // button sets 50 and marks only amount_btn_50.
            anount_input_edit_text.isFocusableInTouchMode = false
            GlobalUtil.targetSoftInput(anount_input_edit_text, false)
            anount_input_edit_text.clearFocus()
            when {
                this == amount_btn_10 -> {
                    anount_input_edit_text.isFocusableInTouchMode = false
                    GlobalUtil.targetSoftInput(anount_input_edit_text, false)
                    anount_input_edit_text.clearFocus()
                    selectAmount = 10
                }
                this == amount_btn_20 -> {
                    anount_input_edit_text.isFocusableInTouchMode = false
                    GlobalUtil.targetSoftInput(anount_input_edit_text, false)
                    anount_input_edit_text.clearFocus()
                    selectAmount = 20
                }
                this == amount_btn_50 -> {
                    anount_input_edit_text.isFocusableInTouchMode = false
                    GlobalUtil.targetSoftInput(anount_input_edit_text, false)
                    anount_input_edit_text.clearFocus()
                    selectAmount = 50
                }
                this == amount_btn_100 -> {
                    anount_input_edit_text.isFocusableInTouchMode = false
                    GlobalUtil.targetSoftInput(anount_input_edit_text, false)
                    anount_input_edit_text.clearFocus()
                    selectAmount = 100

                }
                this == amount_btn_200 -> {
                    anount_input_edit_text.isFocusableInTouchMode = false
                    GlobalUtil.targetSoftInput(anount_input_edit_text, false)
                    anount_input_edit_text.clearFocus()
                    selectAmount = 200

                }
                // Tapping the field undoes the reset above by enabling touch focus, taking focus
                // and showing the keyboard. The focus listener then loads the typed value, and
                // every preset stays unselected while the field keeps focus.
                this == anount_input_edit_text -> {
                    anount_input_edit_text.isFocusableInTouchMode = true
                    anount_input_edit_text.requestFocus()
                    GlobalUtil.targetSoftInput(anount_input_edit_text, true)

                }
            }
            updateBtn()
        }

        // On gaining focus the amount is taken from the text, so "35" gives 35 and an empty field
        // gives 0. On losing focus the value is kept, and only the highlights are redrawn.
        anount_input_edit_text.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                selectAmount = if (anount_input_edit_text.text.toString() != "")
                    Integer.parseInt(anount_input_edit_text.text.toString()) else 0
            }
            updateBtn()
        }

        anount_input_edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Each edit re-reads the whole text, so typing "1" then "5" gives 1 and then 15.
                // Clearing the field gives 0.
                selectAmount = if (anount_input_edit_text.text.toString() != "")
                    Integer.parseInt(anount_input_edit_text.text.toString()) else 0
                updateBtn()
            }
        })
    }
}
