// Stand-in for the Baidu cloud OCR SDK, which no registry serves: the recognised text is the stub.ocr.words system property.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import java.util.UUID;

public class OCR {

    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(token));
    }

    /**
     * Ignores params and its image, which the real SDK uploads to Baidu's service for recognition;
     * here the text comes from a property.
     */
    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        String words = System.getProperty("stub.ocr.words");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (words == null) {
                listener.onError(new OCRError("no text recognised"));
            } else {
                listener.onResult(new GeneralResult(words));
            }
        });
    }
}
