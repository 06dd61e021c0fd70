/*
 * After every layout, compares the window's visible height with the last recorded one. A drop of
 * more than 200 px is reported as the keyboard opening, and a rise of more than 200 px as it
 * closing, with the difference passed as height.
 */
package com.brilalor.pigeon.utils

import android.app.Activity
import android.graphics.Rect

/**
 * 根据页面可见高度的变化判断软键盘弹出和收起
 */
class SoftKeyBoardListener private constructor(activity: Activity) {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private var listener: OnSoftKeyBoardChangeListener? = null
    private var visibleHeight = 0

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()
            // The first layout only records the starting height. Going from 1920 to 1100 reports
            // keyBoardShow(820) and makes 1100 the new baseline, while a change of 200 px or less
            // keeps the old baseline.
            if (visibleHeight == 0) {
                visibleHeight = height
            } else if (visibleHeight - height > 200) {
                listener?.keyBoardShow(visibleHeight - height)
                visibleHeight = height
            } else if (height - visibleHeight > 200) {
                listener?.keyBoardHide(height - visibleHeight)
                visibleHeight = height
            }
        }
    }

    companion object {
        fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            // Each call creates a new instance that adds its own layout listener, and none is
            // removed here.
            SoftKeyBoardListener(activity).listener = listener
        }
    }
}
