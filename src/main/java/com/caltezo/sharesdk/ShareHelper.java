/*
 * Runs third-party sign-in through ShareSDK from one shared instance. authorize initializes the
 * SDK and returns at once if the named platform already has a valid sign-in. Otherwise it
 * remembers the platform and starts sign-in with the caller's listener. release detaches that
 * listener afterwards, and clearAuthorization removes a valid WeChat account without touching the
 * instance.
 */
package com.caltezo.sharesdk;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Third-party sign-in through ShareSDK.
 */
public final class ShareHelper {

    /**
     * Created lazily in getInstance, which holds the class lock.
     */
    private static ShareHelper instance;
    private Platform platform;

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    private ShareHelper() {
    }

    /**
     * True when the platform is signed in already; otherwise starts its sign-in, which reports to
     * the listener, and returns false.
     */
    public boolean authorize(Activity activity, String platformName, PlatformActionListener listener) {
        ShareSDK.initSDK(activity);
        Platform target = ShareSDK.getPlatform(platformName);
        if (target.isAuthValid()) {
            return true;
        }
        // Kept so that release can detach the listener later; it is only set when a sign-in is
        // actually started.
        platform = target;
        target.setPlatformActionListener(listener);
        target.SSOSetting(false);
        target.authorize();
        return false;
    }

    /**
     * Signs out of WeChat.
     */
    public static void clearAuthorization(Context context) {
        ShareSDK.initSDK(context);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
    }

    /**
     * Drops the listener of a sign-in that was started.
     */
    public void release() {
        if (platform != null) {
            platform.setPlatformActionListener(null);
            platform = null;
        }
    }
}
