/*
 * WebView that configures its settings and installs its own clients in every constructor, so the
 * setters below can rely on both clients existing. Before each load, loadUrl picks a cache mode
 * from connectivity and replaces the WebView cookie store with OCookieJar's cookies. When a page
 * finishes, OWebViewClient copies its cookies back to the jar. OWebViewClient also swaps an
 * optional error view with the page on failure. OWebChromeClient drives an optional progress bar
 * and forwards title, load and alert events.
 */
package com.caltezo.ok.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caltezo.ok.base.BaseApplication2;
import com.caltezo.ok.net.OCookieJar;
import com.caltezo.ok.storage.StorageUtil;

import okhttp3.Cookie;

/**
 * 重写 WebView。包括配置 WebSettings、加载合适的 WebClient 等
 */
public class OWebView extends WebView {
    public View errView;
    private OWebViewClient viewClient;
    private OWebChromeClient chromeClient;

    public OWebView(Context context) {
        super(context);
        initSettings();
    }

    public OWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public OWebView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    /**
     * 配置 WebSettings
     */
    private void initSettings() {
        WebSettings settings = getSettings();

        // Before KitKat, images are held back during the load; OWebViewClient.onPageFinished turns
        // automatic loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            // 页面加载完成后再加载图片
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setJavaScriptEnabled(true);//支持js
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setAppCacheMaxSize(1024 * 1024 * 50);//设置缓冲大小，我设的是50M
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // The database and the app cache share the one directory from StorageUtil.
        settings.setDatabasePath(StorageUtil.getCachePath());
        settings.setAppCachePath(StorageUtil.getCachePath());
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);//不支持缩放
        settings.setSupportZoom(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        viewClient = new OWebViewClient();
        chromeClient = new OWebChromeClient();
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);
        // Consuming every long press stops the WebView's default long-press behavior, such as text
        // selection, from starting.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        requestFocus();
    }

    /**
     * Returns the client built in initSettings; it holds the error view and the page-finished
     * listener.
     */
    public OWebViewClient getmWebViewClient() {
        return viewClient;
    }

    public View getV_err() {
        return errView;
    }

    /**
     * 监听网页 title
     */
    public void setOnTitleListener(TitleListener listener) {
        chromeClient.titleListener = listener;
    }

    /**
     * 屏蔽 alert
     */
    public void setAlertListener(AlertListener listener) {
        // AlertListener has no methods, so only whether one is set matters: any non-null value
        // cancels every JavaScript alert.
        chromeClient.alertListener = listener;
    }

    public void setLoadFinishListener(LoadFinishListener loadFinishListener) {
        chromeClient.loadFinishListener = loadFinishListener;
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are ignored, and no cookies are synced for them.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ConnectivityManager conMan = (ConnectivityManager) BaseApplication2.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means at least one network reports CONNECTED; with none, or with no
        // ConnectivityManager, cached pages are used first.
        boolean isOnline = false;
        if (conMan != null) {
            NetworkInfo[] info = conMan.getAllNetworkInfo();
            for (NetworkInfo anInfo : info) {
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isOnline = true;
                    break;
                }
            }
        }
        if (isOnline) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 同步cookies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The WebView store is cleared first so it holds exactly the jar's cookies; a cookie held
        // only by the WebView survives only if onPageFinished has saved it into the jar.
        cookieManager.removeAllCookie();
        for (Cookie cookie : OCookieJar.getInstance().getCookieStore()) {
            if (cookie != null) {
                // Each cookie is rebuilt from its name, value and domain with the path forced to
                // /. For example, a=1 for domain d becomes "a=1; domain=d; path=/". Its own path,
                // expiry and flags are not carried over.
                cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value() + "; domain=" + cookie.domain() + "; path=/");
            }
        }
        // Syncing or flushing before super.loadUrl lets the request see the cookies just written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        super.loadUrl(url);
    }

    public void setProgressBar(ProgressBar progressBar) {
        chromeClient.progressBar = progressBar;
    }

    /**
     * The client decides when the error view is shown or hidden, so it keeps its own reference.
     */
    public void setErrView(View errView) {
        this.errView = errView;
        viewClient.errView = errView;
    }

    public void setOnPageFinished(PageFinishedListener listener) {
        viewClient.pageFinishedListener = listener;
    }

    public interface AlertListener {
    }

    public interface TitleListener {
        void onTitleReceived(String title);
    }

    public interface PageFinishedListener {
        void onPageFinished2();
    }

    public interface LoadFinishListener {
        void onLoadFinished();
    }

    public static class OWebViewClient extends WebViewClient {
        public View errView;
        public PageFinishedListener pageFinishedListener;
        /**
         * True from an error until the next page start, so the finish of a failed load does not
         * hide the error view.
         */
        private boolean hasError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished2();
            }

            // 恢复图片自动加载
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            // The error view is hidden and the page shown again only after a load with no error,
            // such as a successful retry.
            if (errView != null && errView.getVisibility() == View.VISIBLE && !hasError) {
                errView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            // 同步cookies到自定义cookiejar
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies for the finished URL go back into OCookieJar, so the next loadUrl writes
            // them again after it clears the store.
            String cookies = cookieManager.getCookie(url);
            OCookieJar.getInstance().saveFromWebView(url, cookies);
        }

        // Do not open url in system browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open through an ACTION_VIEW intent. Every other URL goes back through
            // OWebView.loadUrl, so in-page links also get the cache mode and cookie sync. The
            // method always returns true, so the system never handles a URL itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the load and, when an error view is set, shows it in place of the WebView;
            // hasError is recorded in either case.
            view.stopLoading();
            if (errView != null) {
                errView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            hasError = true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or script leaves the page on show.
            if (request.isForMainFrame()) {
                // Main-frame errors reported through this newer overload go to the older one, so
                // both share one handling.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses keep the default handling: the page stays on show and hasError
            // is not set.
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    public static final class OWebChromeClient extends WebChromeClient {
        ProgressBar progressBar;
        public TitleListener titleListener;
        public AlertListener alertListener;
        private LoadFinishListener loadFinishListener;

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (progressBar != null) {
                // The bar shows below 85 and hides from 85 up (84 shown, 85 hidden), so it
                // disappears before the load ends.
                progressBar.setVisibility(newProgress < 85 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }

            // Only a progress of exactly 100 reports the load as finished.
            if (newProgress == 100 && loadFinishListener != null) {
                loadFinishListener.onLoadFinished();
            }
        }

        /**
         * 获取网页的实际 title
         */
        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleListener != null) {
                titleListener.onTitleReceived(title);
            }
        }

        /**
         * 屏蔽掉 alert
         */
        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (alertListener != null) {
                // Cancelling the result lets the script continue as if the alert were dismissed,
                // and returning true keeps the default dialog from showing.
                result.cancel();
                return true;
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }
    }
}
