// Stand-in for tess-two's com.googlecode.leptonica.android.Pixa: a list of Pix.
package com.googlecode.leptonica.android;

import java.util.ArrayList;

public class Pixa {
    private final ArrayList<Pix> pixs = new ArrayList<>();

    /**
     * The size is ignored here; tess-two passes it on as the initial capacity.
     */
    public static Pixa createPixa(int size) {
        return new Pixa();
    }

    public void add(Pix pix) {
        pixs.add(pix);
    }

    public int size() {
        return pixs.size();
    }

    public Pix getPix(int index) {
        return pixs.get(index);
    }

    public void recycle() {
        pixs.clear();
    }
}
