/*
 * A TextView that reads an integer typeface code from its XML attributes and applies the matching
 * font. The companion getTypeface is shared with TypefaceEditText, so codes map to the same fonts
 * in both views.
 */
package com.brilalor.pigeon.ui.common

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.brilalor.pigeon.R
import com.brilalor.pigeon.utils.TypeFaceUtil

class TypefaceTextView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  init {
    attrs?.let { attrs ->
      val array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0)
      // Index 0 falls back to 0 when the attribute is absent, and 0 maps to Typeface.DEFAULT, so
      // an unset attribute leaves the default font.
      setTypeface(getTypeface(array.getInt(0, 0)))
      array.recycle()
    }
  }

  companion object {
    // Maps the typeface attribute value to a bundled font; anything else uses the default
    fun getTypeface(typefaceType: Int?): Typeface {
      // A null or out-of-range code, for example 0 or 6, reaches the else branch.
      return when (typefaceType) {
        1 -> TypeFaceUtil.getFzlLTypeface()
        2 -> TypeFaceUtil.getFzdb1Typeface()
        3 -> TypeFaceUtil.getFuturaTypeface()
        4 -> TypeFaceUtil.getDinTypeface()
        5 -> TypeFaceUtil.getLobsterTypeface()
        else -> {
          Typeface.DEFAULT
        }
      }
    }
  }
}
