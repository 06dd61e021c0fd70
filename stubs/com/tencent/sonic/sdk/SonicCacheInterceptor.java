// Stand-in for the VasSonic SDK's cache interceptor, which no registry serves.
package com.tencent.sonic.sdk;

public abstract class SonicCacheInterceptor {

    public SonicCacheInterceptor(SonicCacheInterceptor next) {
    }

    public abstract String getCacheData(SonicSession session);
}
