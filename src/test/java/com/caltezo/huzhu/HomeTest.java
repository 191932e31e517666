/*
 * Tests the home web view inside MainActivity against the test server. Setup points base_url at
 * the server and builds the activity up to start to check the first page address. It then resumes
 * to see the refresh script call and pushes the home address to the shadow's history, so the home
 * page counts as the one on show. The tests call the web view client directly to simulate link
 * taps, page start, finish and errors, and move time with idleFor to reach the load timeout.
 */
package com.caltezo.huzhu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.common.WebJsBridge;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.WebActivity;
import com.caltezo.ok.util.PrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    private MainActivity main;
    private WebView web;
    private ShadowWebView shadow;
    private WebViewClient client;

    @Before
    public void openHome() {
        // Has to be stored before the activity is created, because the first page address is built
        // from it.
        PrefUtil.put("base_url", server.getHost());
        // Stopping at start lets the first loaded url be checked before resume replaces it with
        // the script call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        main = controller.get();
        web = (WebView) main.findViewById(R.id.v_web);
        shadow = shadowOf(web);
        client = shadow.getWebViewClient();
        assertEquals("http://" + server.getHost() + "/h5/home.html", shadow.getLastLoadedUrl());
        controller.resume().visible();
        assertEquals("javascript:refreshHome()", shadow.getLastLoadedUrl());
        // the page on show is the home page (the shadow takes script calls for the page's address)
        shadow.pushEntryToHistory(Urls.homeUrl);
    }

    /** J2: tel: links dial, home links load in place, others open the web screen. */
    @Test
    public void homeLinksAreRoutedByKind() {
        // A true return means the client handled the link itself; a tel: link becomes a view
        // intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // A home address with a query string loads in the same web view instead of a new screen.
        assertTrue(client.shouldOverrideUrlLoading(web, Urls.homeUrl + "?tab=2"));
        assertEquals(Urls.homeUrl + "?tab=2", shadow.getLastLoadedUrl());

        String other = "http://" + server.getHost() + "/h5/about.html";
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        // The web screen only shows up as started after a short idle, so 10 ms of looper time is
        // run before the check.
        idleFor(10);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(other, open.getStringExtra("url"));
    }

    @Test
    public void firstLoadTimeoutShowsErrorAndTapReloads() {
        View error = main.findViewById(R.id.v_err);
        client.onPageStarted(web, Urls.homeUrl, null);
        // 5900 ms leaves the error view hidden and 200 ms more shows it, which puts the first-load
        // timeout between 5.9 and 6.1 seconds.
        idleFor(5900);
        assertEquals(View.GONE, error.getVisibility());
        idleFor(200);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Tapping the error view reloads the home address and shows its loading indicator until
        // the page finishes.
        error.performClick();
        assertEquals(Urls.homeUrl, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, error.findViewById(R.id.err_loading).getVisibility());
        client.onPageFinished(web, Urls.homeUrl);
        assertEquals(View.GONE, error.getVisibility());

        // once a page has finished, no later load is timed out
        client.onPageStarted(web, Urls.homeUrl, null);
        // 7000 ms is well past the roughly 6 s timeout, so the error view stays hidden only if the
        // timeout is no longer set.
        idleFor(7000);
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A failed image or script leaves the page on show; a failed page shows the error view. */
    @Test
    public void onlyMainFrameErrorShowsErrorView() {
        View error = main.findViewById(R.id.v_err);
        // A failed sub-resource (isForMainFrame false) leaves the web view showing.
        client.onReceivedError(web, request(false), failure());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(true), failure());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    /**
     * Request stub in which only the main-frame flag changes; the url, method and headers are
     * fixed values.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(Urls.homeUrl); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError failure() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    @Test
    public void shownAgainRefreshesEventReloadsBridgeLogsIn() {
        login("13800000080");
        // Moving to the Mine tab and back, with pending fragment transactions run each time, shows
        // Home again. That calls refreshHome even though another url was loaded in between.
        main.selectTab(1);
        main.getFragmentManager().executePendingTransactions();
        web.loadUrl(Urls.homeUrl + "?tab=2");
        main.selectTab(0);
        main.getFragmentManager().executePendingTransactions();
        assertEquals("javascript:refreshHome()", shadow.getLastLoadedUrl());

        // The refresh event reloads the plain home address.
        EventBus.getDefault().post(RefreshHomeFragment.getInstance());
        assertEquals(Urls.homeUrl, shadow.getLastLoadedUrl());

        ((WebJsBridge) shadow.getJavascriptInterface(main.getString(R.string.js_name))).login();
        idleFor(10);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
