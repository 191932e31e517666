/*
 * Stand-in for ShareSDK (a third-party sign-in and share service that is not served here): no
 * network, no WeChat. A sign-in succeeds only with a token and user id that a test has put into
 * the platform's PlatformDb; otherwise it reports an error, as on a device without WeChat.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public void putToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void putUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Always null in this stub, unlike ShareSDK, which returns the signed-in user's name.
     */
    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }
}
