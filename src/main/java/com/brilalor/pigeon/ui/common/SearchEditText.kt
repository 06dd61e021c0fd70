/*
 * A search box whose settings are applied in init, after EditText has read its XML attributes, so
 * the layout cannot override them.
 */
package com.brilalor.pigeon.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * 单行搜索框，键盘回车键显示为“搜索”
 */
class SearchEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    init {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
