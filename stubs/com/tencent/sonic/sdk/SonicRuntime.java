// Stand-in for the VasSonic SDK's runtime, which no registry serves: the engine asks nothing of it.
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {

    protected SonicRuntime(Context context) {
    }
}
