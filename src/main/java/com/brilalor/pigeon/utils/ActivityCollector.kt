/*
 * Keeps weak references to open pages, so the newest one can be reached without being held in
 * memory. currentActivity reads the top entry, which gives null once that page has been collected.
 */
package com.brilalor.pigeon.utils

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.Stack

/**
 * 打开中的页面栈
 */
object ActivityCollector {

    private val activityStack = Stack<WeakReference<Activity>>()

    fun pushTask(task: WeakReference<Activity>?) {
        activityStack.push(task)
    }

    /**
     * Removal matches by reference identity, so the caller must pass the same WeakReference object
     * it pushed.
     */
    fun removeTask(task: WeakReference<Activity>?) {
        activityStack.remove(task)
    }

    /**
     * 最上面的页面
     */
    fun currentActivity(): Activity? = if (activityStack.isEmpty()) null else activityStack.peek().get()
}
