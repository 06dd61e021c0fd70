/*
 * Attaches compound drawables to a TextView. Each drawable is first sized from dp values through
 * dp2px, because setCompoundDrawables draws with the bounds the drawable already has.
 */
package com.brilalor.pigeon.extension

import android.graphics.drawable.Drawable
import android.widget.TextView

fun TextView.setDrawable(
    drawable:Drawable?,
    ivWidthInDp:Float?=null,
    ivHeightInDp:Float?=null,
    // 图标方向
    // 0左 1顶 2右 3底
    posDrawable:Int=0
){

    // Bounds are set only when the drawable and both sizes are given. Otherwise the drawable keeps
    // its existing bounds.
    if(ivWidthInDp!=null && ivHeightInDp!=null && drawable !=null ) {
        drawable.setBounds(0,0,dp2px(ivWidthInDp),dp2px(ivHeightInDp))
    }
    // Each branch replaces all four sides, so a drawable set earlier on another side is cleared;
    // for example, 1 puts the drawable on top and clears left, right and bottom. Values outside 0
    // to 3 throw NoSuchMethodError.
    when(posDrawable){
        0 ->  setCompoundDrawables(drawable,null,null,null)
        1 ->  setCompoundDrawables(null,drawable,null,null)
        2 ->  setCompoundDrawables(null,null,drawable,null)
        3 ->  setCompoundDrawables(null,null,null,drawable)
        else -> throw NoSuchMethodError()
    }
}

fun TextView.setDrawables(
    lDrawable:Drawable?,
    rDrawable:Drawable?,
    lIconWidth:Float?=null,
    lIconHeight:Float?=null,
    rIconWidth:Float?=null,
    rIconHeight:Float?=null
){

    if(lIconWidth!=null && lIconHeight!=null && lDrawable !=null ) {
        lDrawable.setBounds(0,0,dp2px(lIconWidth),dp2px(lIconHeight))
    }
    if(rIconWidth!=null && rIconHeight!=null && rDrawable !=null ) {
        rDrawable.setBounds(0,0,dp2px(rIconWidth),dp2px(rIconHeight))
    }
    // Top and bottom are always cleared.
    setCompoundDrawables(lDrawable,null,rDrawable,null)
}
