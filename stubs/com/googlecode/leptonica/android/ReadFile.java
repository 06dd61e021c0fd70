// Stand-in for tess-two's com.googlecode.leptonica.android.ReadFile: Bitmap to Pix.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class ReadFile {
    public static Pix readBitmap(Bitmap bmp) {
        // Unlike tess-two, which rejects a bitmap that is not ARGB_8888, this stub copies any
        // config.
        Pix pix = new Pix(bmp.getWidth(), bmp.getHeight(), 32);
        bmp.getPixels(pix.argb, 0, pix.getWidth(), 0, 0, pix.getWidth(), pix.getHeight());
        return pix;
    }
}
