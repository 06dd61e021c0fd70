/*
 * Handles scanner callbacks. On success it shows the number, stops OCR parsing and finishes with
 * that number; on failure it shows the error text. Detected text areas go into a static field that
 * the task draws.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import android.graphics.Rect
import com.cylalia.scanner.ScanResult

class OCRScanResult(private val task: CreateOCRParseTask) : ScanResult {
    override fun num(success: Boolean, num: String, errorInfo: String) {
        if (success) {
            PhoneNumScanActivity.updateTextTip(num)
            task.activity.stopOCRParse()
            PhoneNumScanActivity.scanFinish(num)
        } else PhoneNumScanActivity.updateTextTip(errorInfo)
    }

    override fun textareas(areas: MutableList<Rect>?) {
        PhoneNumScanActivity.mTextAreaRects = areas
    }
}
