// Stand-in for the VasSonic SDK's connection interceptor, which no registry serves.
package com.tencent.sonic.sdk;

import android.content.Intent;

public interface SonicSessionConnectionInterceptor {

    SonicSessionConnection getConnection(SonicSession session, Intent intent);
}
