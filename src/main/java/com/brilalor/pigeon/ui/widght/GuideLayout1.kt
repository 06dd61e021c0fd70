/*
 * Builds a guide overlay as a stack of three views down the parent's right edge: a label inflated
 * from a layout resource, a guide image below it, and a blue button below the image. Only the
 * label receives marginTop. The image and button follow it through BELOW rules, so changing
 * marginTop moves the whole stack.
 */
package com.brilalor.pigeon.ui.widght

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brilalor.pigeon.R

class GuideLayout1 : RelativeLayout {

    constructor(context: Context,
                marginTop: Int): this(context, null, marginTop)

    constructor(context: Context,
                attrs: AttributeSet?,
                marginTop: Int) : super(context, attrs) {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false, so the view comes back unattached and can take new layout params
        // before addView. The cast throws if the layout's root is not a TextView.
        val inflater = layoutInflater.inflate(R.layout.guide_text,this, false) as TextView
        inflater.text = "短信"
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(ALIGN_PARENT_RIGHT)
        layoutParams.marginEnd = 20
        layoutParams.topMargin = marginTop
        inflater.layoutParams = layoutParams
        addView(inflater)

        val imageView = ContextCompat.getDrawable(context,R.drawable.ic_guide)
        val image = ImageView(context)
        image.setImageDrawable(imageView)
        image.id = R.id.guideImage
        val imageParams = LayoutParams(dip2px(100), dip2px(100))
        // BELOW anchors to whatever id the inflated view carries from its layout resource. The
        // image sets its own id so the button can anchor to it in turn.
        imageParams.addRule(BELOW, inflater.id)
        imageParams.addRule(ALIGN_PARENT_RIGHT)
        // Margins are raw pixels, unlike the dip2px sizes, so this 90 px offset covers fewer dp on
        // denser screens.
        imageParams.marginEnd = 90
        imageParams.topMargin = 10
        image.layoutParams = imageParams
        addView(image)

        val text = Button(context)
        text.text = "可选择其它通知类型"
        text.setTextColor(ContextCompat.getColor(context, R.color.white))
        text.textSize = 13F
        text.background = ContextCompat.getDrawable(context,R.drawable.bg_blue)
        val params = LayoutParams(dip2px(155), dip2px(35))
        params.addRule(BELOW, image.id)
        params.addRule(ALIGN_PARENT_RIGHT)
        params.topMargin = 10
        params.marginEnd = 100
        text.layoutParams = params
        addView(text)
    }

    /**
     * Uses the sp unit, so the result follows the user's font scale as well as density, and keeps
     * the fraction as a Float.
     */
    fun sp2PX(sp: Int): Float {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics)
    }

    /**
     * Multiplies by display density and truncates, e.g. 35 dp at density 1.5 gives 52.5 and
     * returns 52.
     */
    fun dip2px(dpValue: Int): Int {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), r.displayMetrics).toInt()
    }
}
