/*
 * Wraps a no-argument callback as a dialog click listener and calls it on each click, whatever the
 * button.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.content.DialogInterface

class ChoiceCancelListener(private val cancelMethod: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        cancelMethod()
    }
}
