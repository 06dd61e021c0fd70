/*
 * Lays out a guide overlay pinned to the right edge: a fixed-size view inflated from a template
 * layout, a guide image beneath it, and a blue button beneath the image. The top view alone
 * receives marginTop. The image and button hang off it through BELOW rules, so the chain holds
 * only while each anchor carries an id.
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

class GuideLayout2 : RelativeLayout {

    constructor(context: Context,
                marginTop: Int): this(context, null, marginTop)

    constructor(context: Context,
                attrs: AttributeSet?,
                marginTop: Int) : super(context, attrs) {
        // Inflated unattached so its params can be replaced below. The cast fails at runtime
        // unless the layout root is a TextView.
        val inflater = LayoutInflater.from(context).inflate(R.layout.guide_tpl,this, false) as TextView
        // This is a fixed square rather than wrap-content: at density 2.0 it is 100 px on each
        // side.
        val layoutParams = LayoutParams(dip2px(50), dip2px(50))
        layoutParams.addRule(ALIGN_PARENT_RIGHT)
        layoutParams.marginEnd = 46
        layoutParams.topMargin = marginTop
        inflater.layoutParams = layoutParams
        addView(inflater)

        val imageView = ContextCompat.getDrawable(context,R.drawable.ic_guide)
        val image = ImageView(context)
        image.setImageDrawable(imageView)
        image.id = R.id.guideImage
        val imageParams = LayoutParams(dip2px(100), dip2px(100))
        // BELOW resolves against the id the inflated view has from its layout resource.
        imageParams.addRule(BELOW, inflater.id)
        imageParams.addRule(ALIGN_PARENT_RIGHT)
        imageParams.marginEnd = 71
        imageParams.topMargin = 10
        image.layoutParams = imageParams
        addView(image)

        val btn = Button(context)
        btn.text = "支持切换模板"
        btn.setTextColor(ContextCompat.getColor(context, R.color.white))
        btn.textSize = 13F
        btn.background = ContextCompat.getDrawable(context,R.drawable.bg_blue)
        val params = LayoutParams(dip2px(155), dip2px(35))
        params.addRule(BELOW, image.id)
        params.addRule(ALIGN_PARENT_RIGHT)
        // marginEnd is raw pixels while widths go through dip2px. At density 3.0 this 150 px
        // margin is 50 dp.
        params.marginEnd = 150
        params.topMargin = 10
        btn.layoutParams = params
        addView(btn)
    }

    /**
     * Scales by the sp unit, which includes the user's font scale, and returns the unrounded
     * Float.
     */
    fun sp2PX(sp: Int): Float {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics)
    }

    /**
     * Multiplies by display density and drops the fraction, e.g. 155 dp at density 2.75 gives
     * 426.25 and returns 426.
     */
    fun dip2px(dpValue: Int): Int {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), r.displayMetrics).toInt()
    }
}
