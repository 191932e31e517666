/*
 * Composite view that inflates a web view with its progress bar, error view and a swipe-to-refresh
 * container, and wires them together. The progress bar and error view are handed to OWebView.
 * Tapping the error view or pulling to refresh reloads the current URL. When a load finishes, the
 * refresh spinner stops, the progress bar is detached and hidden, and the error view's loading
 * marker is hidden. The remaining public methods pass their calls straight through to the web
 * view.
 */
package com.caltezo.huzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.common.AppConfig;
import com.caltezo.ok.widget.OWebView;

public class WebLayout extends RelativeLayout {

    public OWebView webView;
    private ProgressBar progressBar;
    private View errView;
    private SwipeRefreshLayout swipeRefresh;
    private boolean autoRefresh = true;
    private boolean pageLoaded;

    public WebLayout(Context context) {
        this(context, null);
    }

    public WebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout to this view, so rootView is this
        // layout itself.
        View rootView = View.inflate(getContext(), R.layout.lyt_web_view, this);
        webView = (OWebView) rootView.findViewById(R.id.v_web);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_web);
        errView = rootView.findViewById(R.id.v_err);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        webView.setProgressBar(progressBar);
        webView.setErrView(errView);
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Every request from this web view carries the app's own user agent string.
        webView.getSettings().setUserAgentString(AppConfig.getUserAgent());

        errView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever URL the web view holds, and shows the error view's loading
                // marker until the next finished load hides it.
                webView.loadUrl(webView.getUrl());
                errView.findViewById(R.id.err_loading).setVisibility(View.VISIBLE);
            }
        });
        webView.setLoadFinishListener(new OWebView.LoadFinishListener() {
            @Override
            public void onLoadFinished() {
                // Each finished load stops the refresh spinner, detaches the progress bar from the
                // web view and hides it, but only when the swipe container was found.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                    webView.setProgressBar(null);
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                }

                pageLoaded = true;
                View errLoading = errView.findViewById(R.id.err_loading);

                // isShown is true only when the marker and all its ancestors are visible.
                // INVISIBLE keeps its space, so the error layout does not shift.
                if (errLoading.isShown()) {
                    errLoading.setVisibility(View.INVISIBLE);
                }
            }
        });

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.green_base));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(webView.getUrl());
            }
        });
        // Pull-to-refresh stays off until setRefreshAble(true).
        swipeRefresh.setEnabled(false);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Does nothing if the layout had no swipe container.
     */
    public void setRefreshAble(boolean refreshAble) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(refreshAble);
        }
    }

    //返回当前加载的url
    public String getUrl() {
        return webView.getUrl();
    }

    public OWebView getV_web() {
        return webView;
    }

    public View getV_err() {
        return webView.getV_err();
    }

    /**
     * Reads the web view's errView field directly. Only VISIBLE counts, so INVISIBLE or GONE mean
     * no error is shown.
     */
    public final boolean isErrorShown() {
        OWebView view = this.webView;
        return view.errView != null && view.errView.getVisibility() == View.VISIBLE;
    }

    /**
     * Exposes the object to the page's JavaScript as a global named interfaceName.
     */
    @SuppressLint("JavascriptInterface")
    public final void addJsInterface(Object object, String interfaceName) {
        webView.addJavascriptInterface(object, interfaceName);
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setOnPageFinishedListener(OWebView.PageFinishedListener pageFinishedListener) {
        webView.setOnPageFinished(pageFinishedListener);
    }

    public void setWebViewClient(OWebView.OWebViewClient client) {
        webView.setWebViewClient(client);
    }


    public void setOnTitleListener(OWebView.TitleListener titleListener) {
        webView.setOnTitleListener(titleListener);
    }

}
