// Stand-in for the VasSonic SDK's session connection, which no registry serves: sessions fetch nothing, so it is never asked.
package com.tencent.sonic.sdk;

import android.content.Intent;

public abstract class SonicSessionConnection {

    protected SonicSessionConnection(SonicSession session, Intent intent) {
    }
}
