/*
 * Hosts the login screen: onCreate reads the caller and target extras, wires the error view and
 * app bar, and places a LoginFragment into the container. Every resume runs the account set's
 * logout step and posts a home refresh event. The public handler, errorView, fromActivity and
 * targetClass fields are meant to be used from outside, for example by HideErrorTask, and pending
 * handler work is dropped on destroy.
 */
package com.caltezo.huzhu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.BaseActivity;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.ui.fragment.LoginFragment;
import com.caltezo.ok.widget.OAppBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录 UI 控制器
 */
public class LoginActivity extends BaseActivity {

    /**
     * Started for a result with request code 1, the same code WebActivity.onActivityResult checks
     * before reloading or finishing.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    public Handler        handler = new Handler();
    public BaseActivity   fromActivity;
    public Class          targetClass;
    public TextView       errorView;
    private OAppBar appBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        Intent intent = getIntent();
        // Either extra may be absent, which leaves the field null; the casts assume anything
        // stored under these keys has these types.
        fromActivity = (BaseActivity) intent.getSerializableExtra("from");
        targetClass = (Class) intent.getSerializableExtra("target");
        errorView = (TextView) findViewById(R.id.tv_top_error);
        appBar = (OAppBar) findViewById(R.id.ob_app_bar);
        appBar.setBackIcon(R.drawable.nav_close);
        setAppBarTitle(getString(R.string.login));
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_login, LoginFragment.newInstance()).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so each return to this screen clears the
        // logged-in state before the home page is told to refresh.
        AccountSet.getInstance().doAfterLogout();
        EventBus.getDefault().post(RefreshHomeFragment.getInstance());
    }

    public final void setAppBarTitle(String title) {
        appBar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing all queued callbacks, such as a posted HideErrorTask, keeps them from
            // touching views after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
