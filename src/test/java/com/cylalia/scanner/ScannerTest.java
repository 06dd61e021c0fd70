package com.cylalia.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @Test
    public void readsPhoneNumberFromCameraCrop() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Scanner.getInstance().init("unused", activity);
        // the first run unpacks the asset "data" on a thread of its own
        for (int i = 0; i < 600 && !Scanner.isInited(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Scanner.isInited());

        List<String> found = new ArrayList<>();
        ScanResult result = new ScanResult() {
            @Override
            public void textareas(List<Rect> rects) {
            }

            @Override
            public void num(boolean ok, String num, String attach) {
                if (ok) {
                    found.add(num);
                }
            }
        };
        Bitmap crop = crop("13812345678");
        // a number is reported on its second sighting
        Scanner.scanNum(crop, result);
        Scanner.scanNum(crop, result);
        assertEquals(Collections.singletonList("13812345678"), found);
    }

    /** Black text on white, 640x160 like a camera crop; drawn by java.awt since Robolectric's default (legacy) Canvas draws no pixels. */
    private static Bitmap crop(String text) {
        BufferedImage image = new BufferedImage(640, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
        g.drawString(text, 60, 102);
        g.dispose();
        Bitmap bmp = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        bmp.setPixels(image.getRGB(0, 0, 640, 160, null, 0, 640), 0, 640, 0, 0, 640, 160);
        return bmp;
    }
}
