package com.brilalor.pigeon.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

/**
 * 单行搜索框，键盘回车键显示为“搜索”
 */
class SearchEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
