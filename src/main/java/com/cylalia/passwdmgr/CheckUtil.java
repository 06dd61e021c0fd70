/*
 * Declares native methods implemented in the passwdmgr library, which the static block loads when
 * the class initializes, before any of them can be called.
 */
package com.cylalia.passwdmgr;

public class CheckUtil {
    static
    {
        System.loadLibrary("passwdmgr");
    }
    public native boolean checkVersionCode(String versionName, String versionCode);
    public native double Lapcans(
            byte[] src,
            int width,
            int height,
            byte[] ret);
    public native double LapcansBlurredVar(
            int[] pixels,
            int w,
            int h);
}
