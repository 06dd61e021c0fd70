/*
 * Singleton () -> Unit whose invocation has no effect.
 */
package com.brilalor.pigeon.ui.mainPage.msg

internal object NoOpActionF : () -> Unit {
    override fun invoke() = Unit
}
