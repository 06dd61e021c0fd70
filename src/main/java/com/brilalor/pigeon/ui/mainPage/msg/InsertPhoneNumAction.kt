/*
 * Deferred call inserting phoneStr via the watcher's adapter with its positions and views, and the
 * final flag true.
 */
package com.brilalor.pigeon.ui.mainPage.msg

class InsertPhoneNumAction(private val watcher: ChildPhoneTextWatcher, private val phoneStr: String) : () -> Unit{
    override fun invoke() {
        watcher.adapter.insertPhoneNum(watcher.childPosition, watcher.groupPosition, phoneStr, watcher.inputGroup, watcher.hasNumGroup, watcher.inputPhoneText, true)

    }

}
