/*
 * Shows the communication settings screen. When its views are set up, it copies two global message
 * flags into its switches. Tapping a switch flips the matching flag. Page start and end are
 * reported to the TalkingData agent in onResume and onPause under the same title string. Tapping
 * the call-out number row only shows a toast.
 */
package com.brilalor.pigeon.ui.mainPage.msgSetting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tendcloud.tenddata.TCAgent
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.extension.setOnClickListener
import com.brilalor.pigeon.extension.showToast
import com.brilalor.pigeon.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_msg_set.*

class MsgSetActivity : BaseActivity(){
    companion object {
        /**
         * Single-top launch: if this activity is already at the top of the task, a second copy is
         * not stacked on it.
         */
        fun start(context: Context) {
            val starter = Intent(context, MsgSetActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_set)
    }

    override fun onResume() {
        super.onResume()
        TCAgent.onPageStart(this, GlobalUtil.getString(R.string.commin_set))
    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(this, GlobalUtil.getString(R.string.commin_set))
    }

    override fun setupViews() {
        super.setupViews()
        tvBarNavTitle.text = GlobalUtil.getString(R.string.commin_set)
        initListener()
        // The switches start from the current flags, so a tap that toggles the switch and a tap
        // that negates the flag stay in step. For example, with the flag true and the switch
        // checked, a tap leaves the flag false and the switch unchecked.
        allow_receive_msg_switch.isChecked = GlobalUtil.ALLOW_RECEIVE_MSG
        allow_send_low_price_msg_switch.isChecked = GlobalUtil.ALLOW_SEND_LOW_PRICE_MSG
    }

    fun initListener() {
        setOnClickListener(
            call_num_set_label,
            call_num_set_desc,
            call_num_set_img,
            allow_receive_msg_switch,
            allow_send_low_price_msg_switch
        ) {
            when(this){
                // 暂不支持修改呼出号码
                call_num_set_label, call_num_set_desc, call_num_set_img ->
                    "暂不支持更改呼出号码".showToast()
                allow_receive_msg_switch -> GlobalUtil.ALLOW_RECEIVE_MSG = !GlobalUtil.ALLOW_RECEIVE_MSG
                allow_send_low_price_msg_switch -> GlobalUtil.ALLOW_SEND_LOW_PRICE_MSG = !GlobalUtil.ALLOW_SEND_LOW_PRICE_MSG
            }
        }
    }
}
