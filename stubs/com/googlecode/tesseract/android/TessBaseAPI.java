// Stand-in for tess-two's TessBaseAPI (custom build): OCR handed to Tess4J over the system libtesseract, plus the scanner's text-area, blur and rotation helpers.
package com.googlecode.tesseract.android;

import android.content.Context;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class TessBaseAPI {
    /** One OCR thread, as on a phone: tesseract's OpenMP threads crawl on a busy machine (a setting already made wins). */
    private interface LibC extends Library {
        int setenv(String name, String value, int overwrite);
    }

    private static final TessAPI API;

    static {
        Native.load("c", LibC.class).setenv("OMP_THREAD_LIMIT", "1", 0);
        API = TessAPI.INSTANCE;
    }
    private static final int MIN_LINE_HEIGHT = 8;
    private static final int MAX_SKEW = 10;

    private static String inputName;
    private static Context context;
    private static float angle;
    private static String error = "";

    private final ITessAPI.TessBaseAPI handle = API.TessBaseAPICreate();

    public static void setInputName(String name) {
        inputName = name;
    }

    public static void debug(Context ctx) {
        context = ctx;
    }

    public static String getVersionV2() {
        return API.TessVersion();
    }

    public static String errorInfo() {
        return error;
    }

    /** Skew in degrees that the last cylaliaPix measured and straightened. */
    public static float cylaliaAngle() {
        return angle;
    }

    /** datapath is the folder that holds tessdata/<language>.traineddata. */
    public boolean init(String datapath, String language) {
        return init(datapath, language, ITessAPI.TessOcrEngineMode.OEM_DEFAULT);
    }

    public boolean init(String datapath, String language, int ocrEngineMode) {
        // tess-two throws IllegalArgumentException when datapath has no tessdata folder; here only
        // a failed Tesseract init, reported as false, shows it.
        return API.TessBaseAPIInit2(handle, datapath + "/tessdata", language, ocrEngineMode) == 0;
    }

    public void setPageSegMode(int mode) {
        API.TessBaseAPISetPageSegMode(handle, mode);
    }

    public void setVariable(String name, String value) {
        // tess-two returns whether Tesseract accepted the variable; here the result of
        // TessBaseAPISetVariable is dropped.
        API.TessBaseAPISetVariable(handle, name, value);
    }

    public void setImage(Pix pix) {
        // tess-two hands the Pix to Tesseract as it is; here it is first reduced to one 8-bit grey
        // byte per pixel, so Tesseract never sees colour.
        int[] grey = grey(pix);
        ByteBuffer bytes = ByteBuffer.allocateDirect(grey.length);
        for (int g : grey) {
            bytes.put((byte) g);
        }
        bytes.flip();
        API.TessBaseAPISetImage(handle, bytes, pix.getWidth(), pix.getHeight(), 1, pix.getWidth());
    }

    public String getUTF8Text() {
        Pointer text = API.TessBaseAPIGetUTF8Text(handle);
        String s = text.getString(0, "UTF-8").trim();
        API.TessDeleteText(text);
        return s;
    }

    public int meanConfidence() {
        return API.TessBaseAPIMeanTextConf(handle);
    }

    public void clear() {
        API.TessBaseAPIClear(handle);
    }

    public void end() {
        API.TessBaseAPIDelete(handle);
    }

    /** Variance of the 4-neighbour Laplacian of the grey image: the lower, the more blurred. */
    public static double pixBlurredVar(Pix pix) {
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] g = grey(pix);
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                double l = g[i - 1] + g[i + 1] + g[i - w] + g[i + w] - 4 * g[i];
                sum += l;
                squares += l * l;
                n++;
            }
        }
        return n == 0 ? 0 : squares / n - (sum / n) * (sum / n);
    }

    /**
     * Finds blocks of dark text on a light ground: straightens pix by the skew of its lines, splits
     * it into bands of rows that hold ink, and each band into blocks at gaps wider than the band is
     * high. A grey copy of each block (smoothed if blur), with a margin, goes into regions. The
     * third argument is not used.
     */
    public static ArrayList<Rect> cylaliaPix(Pix pix, Pixa regions, boolean unused, boolean blur) {
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] g = grey(pix);
        angle = skew(dark(g), w, h);
        if (angle != 0) {
            cylaliaTunePix(pix, -angle);
            g = grey(pix);
        }
        boolean[] dark = dark(g);
        int[] cut = blur ? smooth(g, w, h) : g;
        int[] rows = new int[h + 1];
        for (int i = 0; i < w * h; i++) {
            if (dark[i]) {
                rows[i / w]++;
            }
        }
        ArrayList<Rect> rects = new ArrayList<>();
        for (int y = 0, top = -1; y <= h; y++) {
            if (rows[y] > w / 100) {
                if (top < 0) {
                    top = y;
                }
            } else if (top >= 0) {
                if (y - top >= MIN_LINE_HEIGHT) {
                    cutBand(cut, dark, w, h, top, y, regions, rects);
                }
                top = -1;
            }
        }
        error = rects.isEmpty() ? "no text area" : "";
        return rects;
    }

    /** Turns pix in place by degree (clockwise) about its centre; corners become white. */
    public static void cylaliaTunePix(Pix pix, float degree) {
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] src = pix.argb.clone();
        double c = Math.cos(Math.toRadians(degree));
        double s = Math.sin(Math.toRadians(degree));
        double cx = (w - 1) / 2.0;
        double cy = (h - 1) / 2.0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = (int) Math.round(cx + (x - cx) * c + (y - cy) * s);
                int sy = (int) Math.round(cy - (x - cx) * s + (y - cy) * c);
                pix.argb[y * w + x] = sx >= 0 && sy >= 0 && sx < w && sy < h ? src[sy * w + sx] : 0xFFFFFFFF;
            }
        }
    }

    /** Puts src at the left of dst and src turned by 180 degrees at its right, on white. */
    public static void cylaliaBuildOriAndRotationPix(Pix src, Pix dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        int dw = dst.getWidth();
        Arrays.fill(dst.argb, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst.argb[y * dw + x] = src.argb[y * w + x];
                dst.argb[(h - 1 - y) * dw + dw - 1 - x] = src.argb[y * w + x];
            }
        }
    }

    private static void cutBand(int[] g, boolean[] dark, int w, int h, int top, int bottom, Pixa regions, ArrayList<Rect> rects) {
        int height = bottom - top;
        int margin = height / 4;
        int left = -1;
        int right = -1;
        for (int x = 0; x <= w; x++) {
            boolean ink = false;
            for (int y = top; x < w && y < bottom && !ink; y++) {
                ink = dark[y * w + x];
            }
            if (ink) {
                if (left < 0) {
                    left = x;
                }
                right = x + 1;
            } else if (left >= 0 && (x - right >= height || x == w)) {
                Rect r = new Rect(left - margin, top - margin, right + margin, bottom + margin);
                r.intersect(0, 0, w, h);
                Pix block = new Pix(r.width(), r.height(), 32);
                for (int y = 0; y < r.height(); y++) {
                    for (int i = 0; i < r.width(); i++) {
                        block.argb[y * r.width() + i] = 0xFF000000 | g[(r.top + y) * w + r.left + i] * 0x010101;
                    }
                }
                regions.add(block);
                rects.add(r);
                left = -1;
            }
        }
    }

    /** The angle in whole degrees whose sheared row profile of dark pixels is sharpest. */
    private static float skew(boolean[] dark, int w, int h) {
        int best = 0;
        double bestScore = profile(dark, w, h, 0);
        for (int a = -MAX_SKEW; a <= MAX_SKEW; a++) {
            double score = profile(dark, w, h, a);
            if (score > bestScore) {
                best = a;
                bestScore = score;
            }
        }
        return best;
    }

    private static double profile(boolean[] dark, int w, int h, int degree) {
        double t = Math.tan(Math.toRadians(degree));
        int offset = (int) Math.ceil(Math.abs(t) * w);
        double[] rows = new double[h + 2 * offset + 1];
        for (int i = 0; i < w * h; i++) {
            if (dark[i]) {
                rows[(int) Math.round(i / w - (i % w) * t) + offset]++;
            }
        }
        double score = 0;
        for (double r : rows) {
            score += r * r;
        }
        return score;
    }

    /** Dark pixels by Otsu's threshold. */
    private static boolean[] dark(int[] g) {
        int[] hist = new int[256];
        double all = 0;
        for (int v : g) {
            hist[v]++;
            all += v;
        }
        int threshold = 0;
        double best = -1;
        double count = 0;
        double sum = 0;
        for (int i = 0; i < 255; i++) {
            count += hist[i];
            sum += (double) i * hist[i];
            if (count == 0 || count == g.length) {
                continue;
            }
            double diff = sum / count - (all - sum) / (g.length - count);
            double between = count * (g.length - count) * diff * diff;
            if (between > best) {
                best = between;
                threshold = i;
            }
        }
        boolean[] dark = new boolean[g.length];
        for (int i = 0; i < g.length; i++) {
            dark[i] = g[i] <= threshold && best > 0;
        }
        return dark;
    }

    private static int[] smooth(int[] g, int w, int h) {
        int[] out = g.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int s = 0;
                for (int d = -w; d <= w; d += w) {
                    s += g[i + d - 1] + g[i + d] + g[i + d + 1];
                }
                out[i] = s / 9;
            }
        }
        return out;
    }

    private static int[] grey(Pix pix) {
        int[] g = new int[pix.argb.length];
        for (int i = 0; i < g.length; i++) {
            int p = pix.argb[i];
            g[i] = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
        }
        return g;
    }
}
