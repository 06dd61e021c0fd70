package com.brilalor.pigeon.ui.mainPage.msg.phoneScan

/**
 * 扫描页常量
 */
object Constants {
    /**
     * 是否画出识别调试信息
     */
    const val OCR_DEBUG = false

    /**
     * 扫描框外遮罩的透明度
     */
    const val SCAN_BACKOUND_ALPHA = 80
}
