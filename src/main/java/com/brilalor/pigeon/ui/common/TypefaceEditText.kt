/*
 * An EditText that takes its typeface from the same styleable as TypefaceTextView, reading index 0
 * and mapping it through TypefaceTextView.getTypeface, so both views resolve fonts alike.
 */
package com.brilalor.pigeon.ui.common

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.brilalor.pigeon.R

class TypefaceEditText @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
  init {
    attrs?.let {
      val array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0)
      setTypeface(TypefaceTextView.getTypeface(array.getInt(0, 0)))
      array.recycle()
    }
  }
}
