/*
 * When confirmed, passes the item at the shared IntRef's index to the callback; an index of -1
 * means nothing was selected, and the callback is then skipped.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class ChoiceOkListener(
    private val choiceIndex: Ref.IntRef,
    private val okMethod: (r: String) -> Unit,
    private val items: Array<String>
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (choiceIndex.element != -1) {
            okMethod(this.items[this.choiceIndex.element])
        }
    }
}
