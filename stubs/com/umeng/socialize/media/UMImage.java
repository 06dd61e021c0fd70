// Stand-in for the Umeng share SDK's image, which no registry serves: keeps nothing, as no share target shows it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
