/*
 * Formats a phone-number EditText with spaces after the third and seventh digits, and links it to
 * the adapter's callNumList row at childPosition. An 11-character value (after replaceBlank) is
 * saved as previousNum before edits. After edits, it is inserted through the adapter, or first
 * confirmed in a dialog when it is already listed.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.constraintlayout.widget.Group

import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.CallNumModel

/** 输入号码监听 */
class ChildPhoneTextWatcher(
    val adapter: SendMsgAdapter,
    val childPosition: Int,
    val inputPhoneText: EditText,
    val groupPosition: Int,
    val inputGroup: Group,
    val hasNumGroup: Group
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Recording only full values means previousNum holds the complete number being edited
        // away.
        if (s.toString() == "" || GlobalUtil.replaceBlank(s.toString()).length != 11) return
        adapter.msgConfig.callNumList!![childPosition].previousNum =
            GlobalUtil.replaceBlank(s.toString())
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.isEmpty()) return
        val contentSb = StringBuilder()
        for (i in 0 until charSequence.length) {
            // 添加除了空格以外的字符到内容
            if (i != 3 && i != 8 && charSequence[i] == ' ') {
                continue
            }
            contentSb.append(charSequence[i])
            // Example: typing 13812345678 yields 138 1234 5678.
            if (contentSb.length == 4 || contentSb.length == 9) { // 此时添加的是数字，这里在位置3或8的位置添加一个空格
                val c = contentSb[contentSb.length - 1]
                if (' ' != c) {
                    contentSb.insert(contentSb.length - 1, ' ')
                }
            }
        }
        // setText below fires this watcher again; the now-equal text returns here, ending the
        // loop.
        if (contentSb.toString() == charSequence.toString()) return
        // 格式化后的内容与原内容不同，重新设置文本并更新光标位置
        var index = start + 1
        if (contentSb[start] == ' ') {
            if (before == 0) { // 增加字符
                index++
            } else { // 删除字符
                index--
            }
        } else {
            // 退格的时候，需要考虑前一个位置是数字还是空格
            if (before == 1) {
                index--
            }
        }
        inputPhoneText.setText(contentSb.toString())
        inputPhoneText.setSelection(index)
    }

    override fun afterTextChanged(it: Editable) {
        try {
            if (it.toString() == "" || GlobalUtil.replaceBlank(it.toString()).length != 11) return
            val phoneStr = GlobalUtil.replaceBlank(it.toString())
            val checkCallNum = CallNumModel.NUM()
            checkCallNum.phoneNum = phoneStr
            if (adapter.msgConfig.callNumList!!.contains(checkCallNum)){
                // 存在
                val exist = adapter.msgConfig.callNumList!!.filter {
                    it.equals(checkCallNum)
                }
                // A repeat number waits on the dialog: InsertPhoneNumAction inserts it anyway, and
                // ClearInputAction empties the field.
                GlobalUtil.showAlertDialog(
                    adapter.context!!,
                    "提醒",
                    "当前号码已输入${exist.size}次,请确认是否有不同的包裹",
                    "确认",
                    "取消",
                    false,
                    InsertPhoneNumAction(this, phoneStr!!),
                    ClearInputAction(it)
                )
            }else{
                // New numbers insert directly, with the final flag false rather than the dialog
                // path's true.
                adapter.insertPhoneNum(childPosition, groupPosition, phoneStr!!, inputGroup, hasNumGroup, inputPhoneText, false)
            }

        } catch (e : Exception){ }
    }
}
