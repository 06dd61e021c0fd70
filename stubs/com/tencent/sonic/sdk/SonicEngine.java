// Stand-in for the VasSonic SDK's engine, which no registry serves: its sessions load pages as a plain WebView would.
package com.tencent.sonic.sdk;

import java.util.HashMap;
import java.util.Map;

public class SonicEngine {

    private static SonicEngine instance;

    private final Map<String, SonicSession> preCreated = new HashMap<>();

    private SonicEngine() {
    }

    public static boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    public static SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine.createInstance was not called");
        }
        return instance;
    }

    /** Makes the session for url now; createSession(url) then hands it out. */
    public boolean preCreateSession(String url, SonicSessionConfig config) {
        if (preCreated.containsKey(url)) {
            return false;
        }
        preCreated.put(url, new SonicSession(url));
        return true;
    }

    public SonicSession createSession(String url, SonicSessionConfig config) {
        SonicSession session = preCreated.remove(url);
        return session != null ? session : new SonicSession(url);
    }
}
