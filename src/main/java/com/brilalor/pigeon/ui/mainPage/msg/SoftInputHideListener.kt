/*
 * Clears focus from the phone input whenever the soft keyboard closes; keyboard-show events are
 * ignored.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.widget.EditText
import com.brilalor.pigeon.utils.SoftKeyBoardListener

internal class SoftInputHideListener(
    private val inputPhoneText: EditText
) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    override fun keyBoardShow(height: Int) = Unit

    override fun keyBoardHide(height: Int) {
        inputPhoneText.clearFocus()
    }
}
