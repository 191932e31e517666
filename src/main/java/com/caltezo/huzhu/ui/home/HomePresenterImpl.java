/*
 * Drives the home WebView: execute and refresh load Urls.homeUrl through the view, onShown runs
 * the page's refreshHome script once a layout is bound, and bindWebLayout installs the client and
 * the appAgent bridge. The inner client shares handler and timeoutEnabled with the presenter to
 * show an error view if the first page load recorded in preferences has not finished within six
 * seconds. It sends tel: links to an ACTION_VIEW intent, keeps home-host links in the WebView and
 * passes all others to the view's openUrl.
 */
package com.caltezo.huzhu.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.common.WebJsBridge;
import com.caltezo.huzhu.widget.WebLayout;
import com.caltezo.ok.util.PrefUtil;
import com.caltezo.ok.widget.OWebView;

public final class HomePresenterImpl implements HomeContract.HomePresenter {
    boolean timeoutEnabled = true;
    HomeContract.HomeView view;
    WebLayout webLayout;
    Handler handler;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
        view.setPresenter(this);
        handler = new Handler();
    }

    @Override public final void execute() {
        view.loadUrl(Urls.homeUrl);
    }

    @Override public final void bindWebLayout(final WebLayout webLayout) {
        this.webLayout = webLayout;
        OWebView.OWebViewClient client = new HomeWebViewClient();
        // The timeout shows this view; if it is null the timeout runs but changes nothing.
        client.errView = webLayout.getV_err();
        client.pageFinishedListener = new OWebView.PageFinishedListener() {
            @Override public void onPageFinished2() {
            }
        };
        webLayout.setWebViewClient(client);
        // The cast throws ClassCastException unless the layout's context is an Activity; page
        // scripts reach the bridge under the name appAgent.
        webLayout.addJsInterface(new WebJsBridge((Activity) webLayout.getContext(), webLayout),
                "appAgent");
    }

    @Override public final void onShown() {
        if (webLayout != null) {
            webLayout.loadUrl("javascript:refreshHome()");
        }
    }

    @Override public final void release() {
        // Dropping every pending message cancels a scheduled six-second timeout, so it cannot
        // touch the views after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override public final void refresh() {
        view.loadUrl(Urls.homeUrl);
    }

    final class HomeWebViewClient extends OWebView.OWebViewClient {
        @Override
        public final void onPageStarted(final WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            boolean firstTimeout =
                    (boolean) PrefUtil.get("first_timeout", false);
            if (!firstTimeout) {
                // Clears any earlier timeout, so each page start restarts the six-second window.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        //首次加载6秒后仍未监听到web加载结束时显示错误页
                        // Once any page has finished in this presenter, this stays false and the
                        // error view is never shown.
                        if (timeoutEnabled) {
                            if (errView != null) {
                                errView.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 6000);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            boolean firstTimeout =
                    (boolean) PrefUtil.get("first_timeout", false);
            // Only the first finish ever seen sets the preference; after that onPageStarted
            // schedules no timeout, even in a new presenter.
            if (!firstTimeout) {
                //第一次监听到页面加载完成时停止超时逻辑
                timeoutEnabled = false;
                PrefUtil.put("first_timeout", true);
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } else if (isHomeUrl(url)) {
                view.loadUrl(url);
            } else {
                HomePresenterImpl.this.view.openUrl(url);
            }
            // Returning true in every branch stops the WebView from loading the URL on its own;
            // home URLs are loaded explicitly above.
            return true;
        }

        private boolean isHomeUrl(String url) {
            // If homeUrl ends at its host, a URL that adds characters to that host still passes
            // this prefix test, so the parsed scheme and host are compared as well.
            if (!url.startsWith(Urls.homeUrl)) {
                return false;
            }
            Uri home = Uri.parse(Urls.homeUrl);
            Uri target = Uri.parse(url);
            return TextUtils.equals(home.getScheme(), target.getScheme())
                    && TextUtils.equals(home.getHost(), target.getHost());
        }
    }
}
