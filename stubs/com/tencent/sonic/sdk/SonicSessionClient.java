// Stand-in for the VasSonic SDK's session client, which no registry serves: the app's subclass loads URLs in its WebView.
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {

    SonicSession session;

    /** The client can load now: it loads the URL of the session it is bound to. */
    public void clientReady() {
        if (session != null) {
            loadUrl(session.url);
        }
    }

    /** Nothing to do: no cache is kept to update. */
    public void pageFinish(String url) {
    }

    public abstract void loadUrl(String url);
}
