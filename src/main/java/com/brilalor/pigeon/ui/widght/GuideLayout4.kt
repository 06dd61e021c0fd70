/*
 * Places a guide overlay down the right edge: a small panel inflated from a scan layout, a guide
 * image below it, and a blue button below the image. The marginTop argument offsets only the
 * panel. BELOW rules hang the image and button from it, so the views must be added in this order
 * and each anchor needs an id.
 */
package com.brilalor.pigeon.ui.widght

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.brilalor.pigeon.R

class GuideLayout4 : RelativeLayout {

    constructor(context: Context,
                marginTop: Int): this(context, null, marginTop)

    constructor(context: Context,
                attrs: AttributeSet?,
                marginTop: Int) : super(context, attrs) {

        //添加面板
        val inflater = LayoutInflater.from(context).inflate(R.layout.guide_scan,this, false) as LinearLayout
        // Fixed 32 by 30 dp box for the panel. The inflate above uses attachToRoot false and casts
        // to LinearLayout, which throws if the layout root is another type.
        val panelParams = LayoutParams(dip2px(32), dip2px(30))
        panelParams.addRule(ALIGN_PARENT_RIGHT)
        panelParams.marginEnd = 15
        panelParams.topMargin = marginTop
        inflater.layoutParams = panelParams
        addView(inflater)

        //添加图片
        val imageView = ContextCompat.getDrawable(context,R.drawable.ic_guide)
        val image = ImageView(context)
        image.setImageDrawable(imageView)
        // The button below resolves its BELOW rule through this id.
        image.id = R.id.guideImage
        val imageParams = LayoutParams(dip2px(100), dip2px(100))
        // Anchors to the id the panel carries from its layout resource.
        imageParams.addRule(BELOW, inflater.id)
        imageParams.addRule(ALIGN_PARENT_RIGHT)
        imageParams.marginEnd = 30
        imageParams.topMargin = 10
        image.layoutParams = imageParams
        addView(image)


        val btn = Button(context)
        btn.text = "扫描自动识别手机号码"
        btn.setTextColor(ContextCompat.getColor(context, R.color.white))
        btn.textSize = 13F
        btn.background = ContextCompat.getDrawable(context,R.drawable.bg_blue)
        val btnParams = LayoutParams(dip2px(155), dip2px(35))
        btnParams.addRule(BELOW, image.id)
        btnParams.addRule(ALIGN_PARENT_RIGHT)
        // Margins are raw pixels while sizes go through dip2px. At density 3.0 this 150 px margin
        // is 50 dp.
        btnParams.marginEnd = 150
        btnParams.topMargin = 10
        btn.layoutParams = btnParams
        addView(btn)
    }

    /**
     * Uses the sp unit, so the user's font scale applies too, and keeps the fractional Float.
     */
    fun sp2PX(sp: Int): Float {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics)
    }

    /**
     * Multiplies by display density and truncates, e.g. 30 dp at density 2.625 gives 78.75 and
     * returns 78.
     */
    fun dip2px(dpValue: Int): Int {
        val r = this.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), r.displayMetrics).toInt()
    }
}
