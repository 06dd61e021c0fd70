/*
 * Callbacks reporting a request's start, completion, or failure with optional message.
 */
package com.belvira.micrologic.ui.callback

interface RequestLifecycle {
    fun startLoading()
    fun loadFinished()
    fun loadFailed(msg: String?)
}
