/*
 * Stores each clicked dialog item index in a shared Ref.IntRef, where the caller reads the latest
 * choice.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

class ChoiceIndexListener(private val choiceIndex: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, element: Int) {
        choiceIndex.element = element
    }

}
