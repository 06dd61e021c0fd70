/*
 * Drives the send-message page's voice input after a fresh login. The main page opens the send
 * page once the message config holds its templates. Each speak call taps the last row's microphone
 * while a system property names the words to be heard. Three utterances are checked in order:
 * seven digits that leave the row empty and prompt for the whole number, eleven digits that become
 * the first list entry, and twelve digits trimmed to eleven. Each session is ended by the sheet's
 * end button or by tapping the microphone again, and the sheet's visibility is checked before and
 * after.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalor.pigeon.AppTest
import com.brilalor.pigeon.R
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SendMsgVoiceInputTest : AppTest() {

    @Test
    fun spokenNumbersFillTheRows() {
        login("13700070003")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { GlobalUtil.MSG_CONFIG?.smsAndCallTpl != null }
        main.findViewById<View>(R.id.send_message_btn).performClick()
        // The send page is built by hand from the intent the click started, because Robolectric
        // records started activities but does not launch them.
        val send = Robolectric.buildActivity(SendMsgActivity::class.java, nextStartedActivity()).setup().get()
        // Recording permission is granted before the first microphone tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val heard = send.findViewById<TextView>(R.id.voice_input_text)

        speak(send, "1391507")
        waitUntil { heard.text.toString() == "请说出完整手机号码..." }
        // Seven digits are too few for a phone number, so nothing is written into the row, yet the
        // listening sheet stays open.
        assertEquals("", lastRow(send).text.toString())
        assertSheetShown(send, true)
        send.findViewById<View>(R.id.asr_control_btn).performClick()
        assertSheetShown(send, false)

        // the last digit is heard with the final result, read through getPhoneNum
        speak(send, "13915070003")
        // The heard number leaves the row and goes into the list, so the row is empty again and
        // the list holds two entries.
        waitUntil { lastRow(send).text.isEmpty() && GlobalUtil.MSG_CONFIG!!.callNumList!!.size == 2 }
        assertEquals("13915070003", GlobalUtil.MSG_CONFIG!!.callNumList!![0].phoneNum)
        assertEquals("正在倾听...", heard.text.toString())
        assertSheetShown(send, true)
        send.findViewById<View>(R.id.asr_control_btn).performClick()
        assertFalse(send.findViewById<View>(R.id.voice_input_btn).isSelected)
        assertSheetShown(send, false)

        // a longer run of digits is cut at 11 while still being heard
        speak(send, "139150700041")
        // With twelve digits spoken, the entry at index 1 keeps only the first eleven:
        // 139150700041 gives 13915070004.
        waitUntil { GlobalUtil.MSG_CONFIG!!.callNumList!!.size == 3 }
        assertEquals("13915070004", GlobalUtil.MSG_CONFIG!!.callNumList!![1].phoneNum)
        assertSheetShown(send, true)
        // the microphone tapped again ends it too
        (lastRow(send).parent as View).findViewById<View>(R.id.voice_input_btn).performClick()
        assertSheetShown(send, false)
    }

    /** Whether the listening sheet, its heard text and its end button, is on the screen. */
    private fun assertSheetShown(send: SendMsgActivity, shown: Boolean) {
        // isShown is true only when the view and every ancestor are visible, so hiding either
        // these views or their container counts as not shown.
        assertEquals(shown, send.findViewById<View>(R.id.voice_input_text).isShown)
        assertEquals(shown, send.findViewById<View>(R.id.asr_control_btn).isShown)
    }

    /** The phone field of the row that takes the next number. */
    private fun lastRow(send: SendMsgActivity): EditText {
        val list = send.findViewById<RecyclerView>(R.id.recyclerView)
        // Looks only at the rows the RecyclerView currently has attached and takes the last one
        // that has a microphone; rows without one are skipped, and if none has one, last throws
        // NoSuchElementException.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .last { it.findViewById<View>(R.id.voice_input_btn) != null }.findViewById(R.id.input_phone_text)
    }

    /** The user taps that row's microphone and says words. */
    private fun speak(send: SendMsgActivity, words: String) {
        System.setProperty("stub.speech.words", words)
        try {
            (lastRow(send).parent as View).findViewById<View>(R.id.voice_input_btn).performClick()
        } finally {
            // Cleared in finally so that a failing click cannot leave the words set for later
            // speak calls or tests.
            System.clearProperty("stub.speech.words")
        }
    }
}
