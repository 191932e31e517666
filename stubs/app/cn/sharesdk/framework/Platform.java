/*
 * Stand-in for ShareSDK (a third-party sign-in and share service that is not served here): no
 * network, no WeChat. A sign-in succeeds only with a token and user id that a test has put into
 * the platform's PlatformDb; otherwise it reports an error, as on a device without WeChat.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean signedIn;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return signedIn;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored in this stub; in ShareSDK it turns client (SSO) sign-in off or on.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Reports on the main thread, as the service does once the user is back in the app.
     */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener target = listener;
                if (db.getToken() != null && db.getUserId() != null) {
                    signedIn = true;
                    if (target != null) {
                        target.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                    }
                } else if (target != null) {
                    target.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException("no WeChat here"));
                }
            }
        });
    }

    /**
     * removeCookie is ignored here; in ShareSDK true also clears the web sign-in cookies.
     */
    public void removeAccount(boolean removeCookie) {
        signedIn = false;
        db.putToken(null);
        db.putUserId(null);
    }

    public void share(ShareParams params) {
        ShareSDK.lastShare = params;
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
