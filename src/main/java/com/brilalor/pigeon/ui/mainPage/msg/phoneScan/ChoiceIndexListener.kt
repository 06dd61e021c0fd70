/*
 * Stores each clicked item index in a shared IntRef so that a sibling listener can read it later.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class ChoiceIndexListener(private val choiceIndex: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        choiceIndex.element = which
    }
}
