/*
 * Builds a right-aligned guide overlay in three steps: a label inflated from a text layout, a
 * guide image placed below it, and a blue button placed below the image. The caller's marginTop
 * positions only the label. The image and button are chained by BELOW rules, so each step depends
 * on the previous view's id and the order of construction.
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

class GuideLayout3 : RelativeLayout {

    constructor(context: Context,
                marginTop: Int): this(context, null, marginTop)

    constructor(context: Context,
                attrs: AttributeSet?,
                marginTop: Int) : super(context, attrs) {
        val right = ContextCompat.getDrawable(context,R.drawable.ic_arrow_right)
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false, so the returned view is this TextView itself and is not yet a
        // child. The explicit addView below attaches it with the replaced params.
        val inflater = layoutInflater.inflate(R.layout.guide_text,this, false) as TextView
        inflater.text = "云鸽"
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(ALIGN_PARENT_RIGHT)
        // The 30 here and the other margins are pixels, not dp, while sizes use dip2px.
        layoutParams.marginEnd = 30
        layoutParams.topMargin = marginTop
        inflater.layoutParams = layoutParams
        addView(inflater)

        val imageView = ContextCompat.getDrawable(context,R.drawable.ic_guide)
        val image = ImageView(context)
        image.setImageDrawable(imageView)
        // Setting this id is what lets the button's BELOW rule find the image. Ids only need to be
        // unique among this layout's children.
        image.id = R.id.guideImage
        val imageParams = LayoutParams(dip2px(100), dip2px(100))
        // The image anchors to the id the inflated label has in its layout resource.
        imageParams.addRule(BELOW, inflater.id)
        imageParams.addRule(ALIGN_PARENT_RIGHT)
        imageParams.marginEnd = 50
        imageParams.topMargin = 10
        image.layoutParams = imageParams
        addView(image)

        val text = Button(context)
        text.text = "可选择其它短信签名"
        text.setTextColor(ContextCompat.getColor(context, R.color.white))
        text.textSize = 13F
        text.background = ContextCompat.getDrawable(context,R.drawable.bg_blue)
        val params = LayoutParams(dip2px(155), dip2px(35))
        params.addRule(BELOW, image.id)
        params.addRule(ALIGN_PARENT_RIGHT)
        params.topMargin = 10
        // At density 2.0 the 155 dp button is 310 px wide, and this margin shifts it 150 px in
        // from the right.
        params.marginEnd = 150
        text.layoutParams = params
        addView(text)
    }

    /**
     * Converts with the sp unit, so both density and font scale apply. The Float is not rounded.
     */
    fun sp2PX(sp: Int): Float {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics)
    }

    /**
     * Density times dp, truncated toward zero: 100 dp at density 1.75 gives 175.
     */
    fun dip2px(dpValue: Int): Int {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), r.displayMetrics).toInt()
    }
}
