// Stand-in for the Getui push SDK's PushManager, which no registry serves: holds the bound alias in memory.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** No push server registers this device, so it has no client id. */
    public String getClientid(Context context) {
        return null;
    }

    public void bindAlias(Context context, String alias, String sn) {
        PushManager.alias = alias;
    }

    public void unBindAlias(Context context, String alias, boolean isSeft, String sn) {
        if (alias != null && alias.equals(PushManager.alias)) {
            PushManager.alias = null;
        }
    }

    /** The alias bound now, or null: for tests. */
    public static String boundAlias() {
        return alias;
    }
}
