/*
 * Regroups the digits into 3-4-4 with spaces each time the text changes. When changeData is true,
 * the cursor stays after the same number of digits it was after before regrouping; otherwise it
 * goes to the end.
 */
package com.brilalor.pigeon.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 号码输入框，按 3-4-4 以空格分隔，如 138 1234 5678。
 * setChangeData(false) 时光标放在末尾（程序填入的号码），否则跟随输入位置。
 */
class ResendEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var changeData = true

    fun setChangeData(changeData: Boolean) {
        this.changeData = changeData
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text.isNullOrEmpty()) return
        val digits = text.filter { it != ' ' }
        val formatted = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        // setText below calls this method again, and this check ends that second pass once the
        // text is already grouped.
        if (formatted.toString() == text.toString()) return
        val digitsBefore = text.subSequence(0, minOf(start + lengthAfter, text.length)).count { it != ' ' }
        // One space is counted past the third digit and one past the seventh. Typing a fourth
        // digit after "138" gives digitsBefore 4 and cursor 5, which is right after "138 1".
        val cursor = digitsBefore + (if (digitsBefore > 3) 1 else 0) + (if (digitsBefore > 7) 1 else 0)
        setText(formatted)
        setSelection(if (changeData) minOf(cursor, formatted.length) else formatted.length)
    }
}
