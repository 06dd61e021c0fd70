/*
 * Helpers for setting visibility and inflating layouts.
 */
package com.brilalor.pigeon.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Null entries are skipped.
 */
fun visible(vararg views: View?) {
    views.forEach { it?.visible() }
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * The parent gives context and layout params; by default the view is not attached.
 */
fun @receiver:LayoutRes Int.inflate(parent: ViewGroup, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(parent.context).inflate(this, parent, attachToRoot)
}
