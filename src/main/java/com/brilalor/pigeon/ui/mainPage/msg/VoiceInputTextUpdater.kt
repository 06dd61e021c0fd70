/*
 * Reusable (String) -> Unit that writes each string it receives into one TextView.
 */
package com.brilalor.pigeon.ui.mainPage.msg

import android.widget.TextView

internal class VoiceInputTextUpdater(
    private val voiceInputText: TextView
) : (String) -> Unit {
    override fun invoke(text: String) {
        voiceInputText.text = text
    }
}
