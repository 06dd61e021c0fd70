/*
 * Shows a bitmap in a dialog and releases it on dismissal. addBitmap must be called before the
 * dialog is first shown, because onCreate copies the bitmap into the ImageView. dismiss detaches
 * the bitmap from the view and recycles it, so the caller cannot draw it afterwards.
 */
package com.brilalor.pigeon.ui.minePage.account.invest;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.brilalor.pigeon.R;

public class QRCodeDialog extends Dialog {

    private Bitmap bmp;

    public QRCodeDialog(Context context) {
        super(context);
    }

    /**
     * A null argument is ignored and keeps any earlier bitmap; returning this allows chaining with
     * show().
     */
    public QRCodeDialog addBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bmp = bitmap;
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qr_code_dialog);

        ImageView imageView = (ImageView) findViewById(R.id.qr_code_dialog_imageView);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        }
    }

    @Override
    public void dismiss() {
        // The bitmap is detached from the ImageView before recycle, so the view never holds a
        // recycled bitmap.
        if (bmp != null) {
            ImageView imageView = (ImageView) findViewById(R.id.qr_code_dialog_imageView);
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            bmp.recycle();
            bmp = null;
        }
        System.gc();
        super.dismiss();
    }
}
