// Stand-in for the Baidu cloud OCR SDK's recognition result, which no registry serves: the recognised text.
package com.baidu.ocr.sdk.model;

public class GeneralResult {

    private final String words;

    public GeneralResult(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
