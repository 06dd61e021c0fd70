// Stand-in for tess-two's com.googlecode.leptonica.android.Pix: an image held as ARGB pixels.
package com.googlecode.leptonica.android;

public class Pix {
    public final int[] argb;
    private final int width;
    private final int height;
    private final int depth;

    public Pix(int width, int height, int depth) {
        this.argb = new int[width * height];
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Does nothing here; tess-two's recycle frees the native image.
     */
    public void recycle() {
    }
}
