/*
 * Stand-in for ShareSDK (a third-party sign-in and share service that is not served here): no
 * network, no WeChat. A sign-in succeeds only with a token and user id that a test has put into
 * the platform's PlatformDb; otherwise it reports an error, as on a device without WeChat.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
