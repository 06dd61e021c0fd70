// Stand-in for the Baidu cloud OCR SDK's recognition parameters, which no registry serves.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    public boolean detectDirection;
    public File imageFile;
}
