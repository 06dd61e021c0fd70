/*
 * Callable action that empties the given Editable when invoked.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.text.Editable

class ClearInputAction(val editable: Editable) : () -> Unit {
    override fun invoke() {
        editable.clear()
    }


}
