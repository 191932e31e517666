/*
 * Shows a local or remote page in a WebLayout with a JavaScript bridge. The app bar title comes
 * from the title extra or the app name, and later from the page's own title when that title is
 * shorter than 15 characters. The back key and onBackPressed both go through handleBackNavigation:
 * certain titles open a dialog or return to MainActivity, the entry page finishes, and otherwise
 * the web history is walked back before the default handling applies. A result for request code 1
 * reloads the start URL on success and closes the screen otherwise.
 */
package com.caltezo.huzhu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.common.WebJsBridge;
import com.caltezo.huzhu.widget.WebLayout;
import com.caltezo.ok.widget.OAppBar;
import com.caltezo.ok.widget.OWebView;

/**
 * 【本地和远程页面】
 */
public class WebActivity extends BaseActivity {
    public static void start(Context context, String url) {
        // Without an explicit title, the app name is used, and onCreate falls back to the same
        // name if the extra is missing.
        String titleName = BaseApplication.getInstance().getString(R.string.app_name);
        start(context, titleName, url);
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // Empty values are not stored at all, so onCreate sees null for them. A missing url leaves
        // pageUrl null.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
    }

    WebLayout lytWeb;
    AlertDialog dialog;
    OAppBar appBar;
    String pageTitle;
    private String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web);
        lytWeb = (WebLayout) findViewById(R.id.lyt_web);
        appBar = (OAppBar) findViewById(R.id.v_app_bar);
        lytWeb.addJsInterface(new WebJsBridge(this), getString(R.string.js_name));
        pageUrl = getIntent().getStringExtra("url");
        lytWeb.loadUrl(pageUrl);
        pageTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getString(R.string.app_name);
        }
        lytWeb.setOnTitleListener(new OWebView.TitleListener() {
            @Override
            public final void onTitleReceived(String title) {
                // Titles are ignored while the error view is shown, and when they are 15 or more
                // characters. For example, a 20-character page title leaves the previous title in
                // place.
                if (!lytWeb.isErrorShown() && title.length() < 15) {
                    pageTitle = title;
                    appBar.setTitle(pageTitle);
                }
            }
        });
        appBar.setTitle(pageTitle);
        lytWeb.setOnPageFinishedListener(new OWebView.PageFinishedListener() {
            @Override
            public final void onPageFinished2() {
                // After loading finishes, the title is read again straight from the WebView, with
                // the same length limit and an added emptiness check.
                String title = lytWeb.getV_web().getTitle();
                if (!TextUtils.isEmpty(title) && title.length() < 15) {
                    pageTitle = title;
                    appBar.setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!handleBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when handleBackNavigation handles it; otherwise the normal
        // key handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && handleBackNavigation() || super.onKeyDown(keyCode, event);
    }

    private boolean handleBackNavigation() {
        boolean handled = true;
        // The page title is compared against string resources, so this branch depends on the title
        // text, not on the URL.
        if (pageTitle.equals(getString(R.string.dialog_active_title))) {
            // 活动页点击返回时弹出对话框
            View v = View.inflate(this, R.layout.dialog_active, null);
            v.findViewById(R.id.btn_active_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel opens MainActivity; confirm only dismisses the dialog and stays on
                    // the page.
                    MainActivity.start(WebActivity.this);
                }
            });
            v.findViewById(R.id.btn_active_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new AlertDialog.Builder(this).setView(v).show();
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        } else if (getString(R.string.join_success).equals(pageTitle)) {
            // 加入成功后返回主页
            MainActivity.start(this);
        } else if (pageUrl.contains(lytWeb.getUrl().split("\\?")[0]) || pageUrl.contains("/thirdParty/weixin/returnPage.do")) {
            // This finishes when the current URL without its query is contained in the start URL,
            // or when the start URL is the WeChat return page. For example, start .../a?x=1 and
            // current .../a?y=2 give .../a, which is contained, so the screen closes.
            finish();
        } else {
            // Web history is walked back only while no error is shown. Returning false lets the
            // activity's default back handling run.
            if (!lytWeb.isErrorShown() && lytWeb.webView.canGoBack()) {
                lytWeb.webView.goBack();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches LoginActivity.start. On success the history is cleared before the
        // start URL is reloaded, so back can't return to pages loaded earlier; any other result
        // closes the screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                lytWeb.webView.clearHistory();
                lytWeb.loadUrl(pageUrl);
            } else {
                finish();
            }
        }
    }
}
