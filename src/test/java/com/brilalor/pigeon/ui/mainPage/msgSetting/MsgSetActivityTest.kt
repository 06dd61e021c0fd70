/*
 * Checks that tapping the receive and low-price switches on the message settings page writes their
 * new states to shared preferences and that reopening the page restores them. It also checks that
 * tapping the caller number row only shows a toast saying the number cannot be changed.
 */
package com.brilalor.pigeon.ui.mainPage.msgSetting

import android.content.Intent
import android.widget.CompoundButton
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.getSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class MsgSetActivityTest : AppTest() {

    private fun open() = Robolectric.buildActivity(
        MsgSetActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MsgSetActivity::class.java)
    ).setup().get()

    @Test
    fun switchesPersistAndCallerNumberIsFixed() {
        val page = open()
        val receive = page.findViewById<CompoundButton>(R.id.allow_receive_msg_switch)
        val lowPrice = page.findViewById<CompoundButton>(R.id.allow_send_low_price_msg_switch)
        val wasReceive = receive.isChecked
        val wasLowPrice = lowPrice.isChecked
        receive.performClick()
        lowPrice.performClick()
        // The old value is the default, so the check fails both when the key was never written and
        // when it still holds the old value.
        assertEquals(!wasReceive, getSharedPreferences().getBoolean("ALLOW_RECEIVE_MSG_SWITCH", wasReceive))
        assertEquals(!wasLowPrice, getSharedPreferences().getBoolean("ALLOW_SEND_LOW_PRICE_MSG_SWITCH", wasLowPrice))

        // A new page instance must read the stored states rather than keep them in memory.
        val reopened = open()
        assertEquals(!wasReceive, reopened.findViewById<CompoundButton>(R.id.allow_receive_msg_switch).isChecked)
        assertEquals(!wasLowPrice, reopened.findViewById<CompoundButton>(R.id.allow_send_low_price_msg_switch).isChecked)

        // The row is found by its text rather than by an id.
        reopened.viewWithText("系统分配").performClick()
        assertEquals("暂不支持更改呼出号码", ShadowToast.getTextOfLatestToast())
    }
}
