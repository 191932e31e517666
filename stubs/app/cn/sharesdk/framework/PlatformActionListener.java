/*
 * Stand-in for ShareSDK (a third-party sign-in and share service that is not served here): no
 * network, no WeChat. A sign-in succeeds only with a token and user id that a test has put into
 * the platform's PlatformDb; otherwise it reports an error, as on a device without WeChat.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
