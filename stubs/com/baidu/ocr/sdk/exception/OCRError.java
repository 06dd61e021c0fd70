// Stand-in for the Baidu cloud OCR SDK's error, which no registry serves.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
