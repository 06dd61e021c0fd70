/*
 * Loads fonts from assets/fonts through the application context and caches each Typeface by file
 * name. After the first call for a font, every getter returns the same cached object.
 */
package com.brilalor.pigeon.utils

import android.graphics.Typeface
import com.brilalor.pigeon.MicroLogicApplication

/**
 * assets/fonts 下的字体，读一次后缓存
 */
object TypeFaceUtil {

    private val typefaces = HashMap<String, Typeface>()

    private fun load(name: String): Typeface = typefaces.getOrPut(name) {
        Typeface.createFromAsset(MicroLogicApplication.context.assets, "fonts/$name")
    }

    fun getFzlLTypeface(): Typeface = load("fzlL.ttf")

    fun getFzdb1Typeface(): Typeface = load("fzdb1.ttf")

    fun getFuturaTypeface(): Typeface = load("futura.ttf")

    fun getDinTypeface(): Typeface = load("din.ttf")

    fun getLobsterTypeface(): Typeface = load("lobster.ttf")
}
