/*
 * Object exposed to a page's JavaScript. Its only callable method, login, moves from the bridge
 * thread to the UI thread and opens the login screen from the held activity.
 */
package com.caltezo.huzhu.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.widget.WebLayout;

/**
 * What a page may ask of the app through its JavaScript bridge: open the login screen, whose
 * result the screen that shows the page handles.
 */
public class WebJsBridge {

    private final Activity activity;

    public WebJsBridge(Activity activity) {
        this.activity = activity;
    }

    public WebJsBridge(Activity activity, WebLayout webLayout) {
        this(activity);
    }

    @JavascriptInterface
    public void login() {
        // JavaScript interface methods run on a WebView background thread, so starting the
        // activity is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.start(activity);
            }
        });
    }
}
