// Stand-in for tess-two's com.googlecode.leptonica.android.WriteFile: Pix to Bitmap.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class WriteFile {
    public static Bitmap writeBitmap(Pix pix) {
        return Bitmap.createBitmap(pix.argb, pix.getWidth(), pix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
