/*
 * Stand-in for ShareSDK (a third-party sign-in and share service that is not served here): no
 * network, no WeChat. A sign-in succeeds only with a token and user id that a test has put into
 * the platform's PlatformDb; otherwise it reports an error, as on a device without WeChat.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    /**
     * What was shared last, through a platform or the share panel.
     */
    public static Platform.ShareParams lastShare;

    public static void initSDK(Context context) {
    }

    public static void closeDebug() {
    }

    /**
     * Only Wechat exists here, so other names give null; ShareSDK returns any configured platform.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null && Wechat.NAME.equals(name)) {
            platform = new Wechat();
            platforms.put(name, platform);
        }
        return platform;
    }
}
