/*
 * Styles one chosen stretch of the text. first() records where the stretch starts and ends, and
 * each later textColor, underline or onClick call spans exactly that stretch and returns this, so
 * calls chain. Calling first() again moves the stretch for the calls that follow.
 */
package com.brilalor.pigeon.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * first() 选中一段文字，之后的样式和点击都作用于这一段
 */
class MySpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {

    private var start = 0
    private var end = 0

    fun first(target: String): MySpannableString {
        // Only the first occurrence is found. Before any first() call both bounds are 0, so spans
        // cover nothing.
        start = toString().indexOf(target)
        end = start + target.length
        return this
    }

    fun onClick(textView: TextView, onClick: () -> Unit): MySpannableString {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The TextView passes taps to a ClickableSpan only when it uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun textColor(@ColorRes color: Int): MySpannableString {
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun underline(): MySpannableString {
        setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
