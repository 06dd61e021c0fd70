/*
 * Runs one timer tick of the OCR loop. If the activity is not stopped, the scanner is initialised
 * and a scan-region bitmap exists, it refocuses the camera at most every 2.5 s, starts a number
 * scan that reports to OCRScanResult, and redraws the stored text areas. Otherwise it sleeps 50
 * ms.
 */
package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

import com.cylalia.scanner.Scanner
import java.util.TimerTask

class CreateOCRParseTask(val activity: PhoneNumScanActivity) : TimerTask() {
    override fun run() {
        val time = System.currentTimeMillis()
        activity.lock.lock()
        val stopped: Boolean
        try {
            // The flag is copied out under the lock, so the rest of the tick runs without holding
            // it.
            stopped = activity.timerStop
        } finally {
            activity.lock.unlock()
        }
        if (!stopped && Scanner.isInited()) {
            val scan_bmp = activity.getScanRectBmp()
            if (scan_bmp != null) {
                // Refocus the camera at most every 2.5 seconds
                if (time - activity.last_force_focus_time > 2500) {
                    activity.last_force_focus_time = time
                    activity.mCamera!!.focus()
                }
                Scanner.scanNum(scan_bmp, OCRScanResult(this))
                activity.drawScanBox(PhoneNumScanActivity.mTextAreaRects)
            }
            return
        }
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
