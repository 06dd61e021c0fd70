/*
 * Runs Baidu OCR accurate basic recognition on an image file with direction detection. It first
 * requests an access token when hasGotToken is false. The recognition listener ignores both
 * results and errors.
 */
package com.brilalor.pigeon.utils.ocr

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.brilalor.pigeon.MicroLogicApplication
import java.io.File

object OcrUtil {

    /**
     * Changed only inside the token listener: true on success, and false on error so the next
     * analysisImg call requests a token again.
     */
    var hasGotToken = false
    fun analysisImg(file: File) {
        if (!hasGotToken) {
            // 获取AccessToken
            initAccessTokenLicenseFile()
        }
        //图片分析选项
        val params = GeneralBasicParams()
        params.detectDirection = true//图片检测方向
        params.imageFile = file

        //高精度识别
        OCR.getInstance(MicroLogicApplication.context).recognizeAccurateBasic(params,
            object : OnResultListener<GeneralResult> {
                override fun onResult(result: GeneralResult) {
                }

                override fun onError(error: OCRError) {
                }
            })
    }

    fun initAccessTokenLicenseFile() {
        // The application context is passed both to getInstance and to initAccessToken.
        OCR.getInstance(MicroLogicApplication.context).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                accessToken.accessToken
                this@OcrUtil.hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                hasGotToken = false
            }
        }, MicroLogicApplication.context)
    }
}
