/*
 * Checks WebActivity's title bar, Back rules and login round trip under Robolectric, against pages
 * from the inherited server. open() builds the activity from the very intent WebActivity.start
 * sends and keeps its WebView and that view's shadow. Tests then play page events through the
 * shadow, using the chrome client and JavaScript bridge the activity installed. They check the
 * title view, the shadow's recorded calls and the activities started.
 */
package com.caltezo.huzhu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltezo.huzhu.common.WebJsBridge;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.MainActivity;
import com.caltezo.huzhu.ui.WebActivity;
import com.caltezo.ok.widget.OAppBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreenTest extends ServerTest {

    private WebActivity activity;
    private WebView web;
    private ShadowWebView shadow;

    /**
     * Building from the recorded intent passes the title and URL extras exactly as start() packs
     * them; setup() runs create, start and resume before the views are looked up.
     */
    private void open(String title, String url) {
        WebActivity.start(RuntimeEnvironment.getApplication(), title, url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.v_web);
        shadow = shadowOf(web);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Calls the chrome client the activity installed, as a loaded page reporting its title would.
     */
    private void pageTitle(String title) {
        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onReceivedTitle(web, title);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later check only sees activities
     * started after this one.
     */
    private void assertBackOpensMain() {
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J12: the intent's title, then a short page title; Back on the first page closes the screen. */
    @Test
    public void titleAndBackOnFirstPage() {
        String url = "http://" + server.getHost() + "/h5/about.html";
        open("我的方案", url);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("我的方案", title());
        pageTitle("关于我们");
        assertEquals("关于我们", title());
        // This title has 18 characters and is not taken: the bar keeps 关于我们.
        pageTitle("一个超过十五个字的很长很长很长的标题");
        assertEquals("关于我们", title());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backRulesForLaterPagesAndSpecialTitles() {
        String url = "http://" + server.getHost() + "/h5/about.html";
        open(null, url);
        assertEquals(activity.getString(R.string.app_name), title());

        web.loadUrl("http://" + server.getHost() + "/h5/plans.html");
        // Marks the shadow as having history, so Back must call goBack once and leave the screen
        // open.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With this title Back leaves for MainActivity even though history remains.
        pageTitle(activity.getString(R.string.join_success));
        assertBackOpensMain();

        pageTitle(activity.getString(R.string.dialog_active_title));
        activity.onBackPressed();
        // Read right after Back, so the activation dialog has to be shown synchronously; its
        // confirm button only closes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_active_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // A second Back shows the dialog again; cancel there leads to MainActivity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_active_dialog_cancel).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An app bar made in code shows a title in the same colour and size as one laid out. */
    @Test
    public void appBarMadeInCodeShowsTitle() {
        OAppBar bar = new OAppBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        bar.setTitle("标题");
        TextView title = (TextView) bar.findViewById(R.id.tv_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // 16sp in pixels is 16 × scaledDensity, e.g. 32 at a scaledDensity of 2; the 0.01 delta
        // absorbs float rounding.
        assertEquals(16 * bar.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
    }

    @Test
    public void loginResultReloadsOrCloses() {
        String url = "http://" + server.getHost() + "/h5/invite.html";
        open("邀请好友", url);
        web.loadUrl("http://" + server.getHost() + "/h5/apply.html");
        shadowOf(activity).receiveResult(askLogin(), Activity.RESULT_OK, null);
        assertTrue(shadow.wasClearHistoryCalled());
        assertEquals(url, shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // askLogin runs again because each result must answer a fresh request; a cancelled login
        // closes the screen.
        shadowOf(activity).receiveResult(askLogin(), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /** The page asks for the login screen through its bridge. */
    private Intent askLogin() {
        ((WebJsBridge) shadow.getJavascriptInterface(activity.getString(R.string.js_name))).login();
        idleFor(10);
        // receiveResult finds the request code by matching this very intent, so the helper returns
        // it rather than a copy.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }
}
