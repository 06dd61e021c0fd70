// Stand-in for the VasSonic SDK's session, which no registry serves: has its bound client load the URL, with no cache or diffing.
package com.tencent.sonic.sdk;

public class SonicSession {

    final String url;
    private SonicSessionClient client;

    SonicSession(String url) {
        this.url = url;
    }

    public void bindClient(SonicSessionClient client) {
        this.client = client;
        client.session = this;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    public void destroy() {
        if (client != null) {
            client.session = null;
            client = null;
        }
    }
}
