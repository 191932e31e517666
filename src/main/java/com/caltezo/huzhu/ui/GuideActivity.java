/*
 * Shows the start screen full screen and then either schedules MainActivity after two seconds or
 * shows a three-page ViewPager. The handler holds the delayed launch and the dialog dismissal, and
 * onDestroy removes both. The test buttons let a tester pick or type a server base URL. Confirming
 * logs out, clears cookies when the URL changed, and saves the URL to preferences and to Urls. The
 * back key is swallowed on this screen.
 */
package com.caltezo.huzhu.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.adapter.ViewPagerAdapter;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.common.Urls;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.ok.net.OCookieJar;
import com.caltezo.ok.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎引导界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private boolean launchPending = true;

    private Handler handler = new Handler();

    /**
     * Starts MainActivity and finishes this screen so it is not left underneath.
     */
    private Runnable launchMainRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.start(GuideActivity.this);
            finish();
        }
    };
    /**
     * Dismisses settingDialog only when it exists and is showing, so running it before the first
     * dialog or after a dismissal does nothing.
     */
    private Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (settingDialog != null
                    && settingDialog.isShowing()) {
                settingDialog.dismiss();
            }
        }
    };

    //--仅供测试
    EditText testSettingInput;
    /**
     * originalBaseUrl is read once in onCreate from the base_url preference. selectedBaseUrl is
     * set on confirm to the entered text and on cancel back to originalBaseUrl.
     */
    String originalBaseUrl;
    String selectedBaseUrl;
    AlertDialog settingDialog;
    //--仅供测试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_guide);
        // Account state is reset on every creation, before the task-root check.
        AccountSet.getInstance().reset();
        originalBaseUrl = PrefUtil.getString("base_url");
        // A second instance launched on top of an existing task finishes at once.
        if (!isTaskRoot()) {
            finish();
        } else if (PrefUtil.getBoolean("guide_launch", true)) {
            handler.postDelayed(launchMainRunnable, 2000L);
        } else {
            PrefUtil.put("guide_launch", true);
            viewPager = (ViewPager) findViewById(R.id.vp_guide);
            // Three holders give three pages, each a full-size ImageView showing its holder's
            // icon.
            List<ViewPagerAdapter.IconHolder> iconHolders = new ArrayList<>();
            iconHolders.add(new ViewPagerAdapter.IconHolder());
            iconHolders.add(new ViewPagerAdapter.IconHolder());
            iconHolders.add(new ViewPagerAdapter.IconHolder());
            List<View> iconViews = new ArrayList<>();
            for (ViewPagerAdapter.IconHolder holder : iconHolders) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setImageResource(holder.icon);
                iconViews.add(imageView);
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(iconViews);
            viewPager.setAdapter(adapter);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both pending runnables so neither runs after the activity is destroyed.
        handler.removeCallbacks(launchMainRunnable);
        handler.removeCallbacks(dismissDialogRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_setting://点击设置地址
                // Cancels any pending dismissal so it cannot close the dialog about to be built.
                handler.removeCallbacks(dismissDialogRunnable);
                // items and bases are matched by index: choosing items[i] puts bases[i] into the
                // input.
                final String[] items = new String[]{"localtest", "local", "apitest", "online"};
                final String[] bases = new String[]{"localtest.alpha.example", "local.beta.example",
                        "t.alpha.example", "www.gamma.example"};
                View root = View.inflate(this, R.layout.dlg_setting, null);
                testSettingInput = (EditText) root.findViewById(R.id.et_test_setting);
                // The input starts at bases[2] and is replaced by the saved base_url when one
                // exists.
                testSettingInput.setText(bases[2]);
                if (!TextUtils.isEmpty(originalBaseUrl)) {
                    testSettingInput.setText(originalBaseUrl);
                }
                settingDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.test_setting)
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                testSettingInput.setText(bases[which]);
                            }
                        })
                        .setView(root)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String settingBase = testSettingInput.getText().toString();
                                // Switching server logs the user out first. Cookies are cleared
                                // only when a saved URL exists and differs from the text now in
                                // the input, so a first-time choice keeps them.
                                AccountSet.getInstance().doAfterLogout();
                                if (!TextUtils.isEmpty(originalBaseUrl)
                                        && !originalBaseUrl.equals(testSettingInput.getText().toString())) {
                                    OCookieJar.getInstance().clearCookie();
                                }
                                selectedBaseUrl = settingBase;
                                PrefUtil.put("base_url", settingBase);
                                // The base is saved under base_url, which onCreate reads on the
                                // next start, and is passed to Urls.setBaseUrl now.
                                Urls.setBaseUrl(settingBase);
                                if (settingDialog != null) {
                                    settingDialog.dismiss();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling changes nothing that is saved.
                                selectedBaseUrl = originalBaseUrl;
                            }
                        })
                        .show();
                break;
            case R.id.btn_test_clear_and_setting:
                launchPending = false;
                // Runs the dismissal directly rather than posting it, then opens TestActivity and
                // finishes.
                dismissDialogRunnable.run();
                TestActivity.start(this);
                finish();
                break;
            case R.id.btn_test_cancel:
                dismissDialogRunnable.run();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means it neither finishes this screen nor cancels the pending
        // MainActivity launch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
