// Stand-in for the Umeng share SDK's ShareAction, which no registry serves: a share always succeeds and is remembered.
package com.umeng.socialize;

import android.app.Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static String lastLink;
    private static String lastTitle;
    private static SHARE_MEDIA lastPlatform;

    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        lastLink = web.getUrl();
        lastTitle = web.getTitle();
        lastPlatform = platform;
        listener.onResult(platform);
    }

    /** The link, title and platform of the last share: for tests. */
    public static String lastLink() {
        return lastLink;
    }

    public static String lastTitle() {
        return lastTitle;
    }

    public static SHARE_MEDIA lastPlatform() {
        return lastPlatform;
    }
}
