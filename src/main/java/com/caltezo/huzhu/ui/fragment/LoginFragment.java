/*
 * Drives the login screen. A phone number plus SMS code either logs in (mode 1) or, after a WeChat
 * authorization whose account has no bound phone, creates the account (mode 2). WeChat
 * authorization goes through ShareHelper and shareListener, and loginWithPlatform then sends a
 * third-party login. Every login request funnels through sendLoginRequest, whose callback stores
 * the Account, posts a home refresh event and finishes LoginActivity. One Handler,
 * countdownHandler, runs the resend countdown and also the delayed EnableConfirmTask and
 * DismissLoadingTask. The fragment must sit inside LoginActivity, since results and failures cast
 * getActivity() to it.
 */
package com.caltezo.huzhu.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.ActivityLauncher;
import com.caltezo.huzhu.base.BaseApplication;
import com.caltezo.huzhu.base.BaseFragment;
import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoApi;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.CreateAccountApi;
import com.caltezo.huzhu.net.api.LoginApi;
import com.caltezo.huzhu.net.api.SecretCodeApi;
import com.caltezo.huzhu.net.api.ThirdPartyLoginApi;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.HideErrorTask;
import com.caltezo.huzhu.util.AppUtils;
import com.caltezo.huzhu.util.PhoneInput;
import com.caltezo.huzhu.widget.FailResultDialog;
import com.caltezo.ok.util.PrefUtil;
import com.caltezo.sharesdk.ShareHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public final class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private RelativeLayout clearPhoneLayout;
    private EditText authCodeInput;
    private TextView getAuthCodeButton;
    private TextView callServiceText;
    /**
     * Package-private so EnableConfirmTask can re-enable it; it is also handed to PhoneInput's
     * text watchers.
     */
    TextView confirmButton;
    private LinearLayout wechatLoginLayout;
    private LinearLayout thirdPartyLoginLayout;
    private FailResultDialog wechatDialog;

    /**
     * In mode 1 confirm sends LoginApi. In mode 2 it sends CreateAccountApi; this mode is set only
     * after a WeChat login whose account is not bound. Any other value makes confirm send nothing.
     */
    private int loginMode;
    /**
     * True from an unbound WeChat result until account creation succeeds; while it is true,
     * onDestroy clears the WeChat authorization.
     */
    private boolean awaitingBinding; //微信第三方登录时，需要绑定手机号

    /**
     * Remaining resend countdown in milliseconds; zero or less means a new code may be requested.
     */
    private long countdownMillis;
    /**
     * Callbacks from WeChat authorization. Success continues to the third-party login, while error
     * and cancel close the wait dialog and show a toast.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            loginWithPlatform(platform); //微信登录
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            dismissLoadingDialog();
            Toast.makeText(BaseApplication.getTopActivity(),
                    R.string.third_auth_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            dismissLoadingDialog();
            Toast.makeText(BaseApplication.getTopActivity(),
                    R.string.third_auth_cancel, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Message 0 is one countdown tick. With countdownMillis at 60000 the first tick shows 60 and
     * reschedules itself; after the tick that shows 1 the value reaches 0, and the next tick
     * restores the green get-code label. The same handler carries the delayed EnableConfirmTask
     * and DismissLoadingTask.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (countdownMillis > 0) {
                        getAuthCodeButton.setTextColor(ContextCompat
                                .getColor(getContext(), R.color.gray_dark));
                        getAuthCodeButton.setText(
                                getString(R.string.reget, countdownMillis / 1000));
                        countdownMillis -= 1000;
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        getAuthCodeButton.setTextColor(ContextCompat
                                .getColor(getContext(), R.color.green_base));
                        getAuthCodeButton.setText(R.string.get_auth_code);
                    }
                    break;
            }
        }
    };

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        ShareHelper.getInstance().release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneInput = (EditText) view.findViewById(R.id.et_phone_number);
        clearPhoneLayout = (RelativeLayout) view.findViewById(R.id.rl_clear_phone);
        authCodeInput = (EditText) view.findViewById(R.id.et_auth_code);
        getAuthCodeButton = (TextView) view.findViewById(R.id.tv_get_auth_code);
        callServiceText = (TextView) view.findViewById(R.id.tv_login_call_service);
        confirmButton = (TextView) view.findViewById(R.id.tv_login_confirm);
        wechatLoginLayout = (LinearLayout) view.findViewById(R.id.tv_wechat_login);
        thirdPartyLoginLayout = (LinearLayout) view.findViewById(R.id.ll_third_party_login);

        // Each new view starts in login mode with the third-party entry hidden.
        loginMode = 1;
        callServiceText.setText("");
        confirmButton.setText(R.string.confirm);
        clearPhoneLayout.setVisibility(View.GONE);
        thirdPartyLoginLayout.setVisibility(View.GONE);
        try {
            // Throws NameNotFoundException when the package is not installed, which skips the
            // following lines and leaves the WeChat entry hidden.
            getActivity().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            //微信登录入口
            if (!thirdPartyLoginLayout.isShown()) {
                thirdPartyLoginLayout.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //输入手机号
        PhoneInput watchers = new PhoneInput(confirmButton);
        // Both watchers come from one PhoneInput bound to confirmButton; the phone watcher also
        // drives clearPhoneLayout.
        phoneInput.addTextChangedListener(watchers.new FormatWatcher(phoneInput, clearPhoneLayout));
        authCodeInput.addTextChangedListener(watchers.new RawLengthWatcher(authCodeInput));
        getAuthCodeButton.setOnClickListener(this);
        callServiceText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);

        // A previously saved phone is prefilled in formatted form and focus moves to the code
        // field; an empty value leaves the form blank.
        String old = PrefUtil.getString("old_phone", "account");
        if (!TextUtils.isEmpty(old)) {
            phoneInput.setText(PhoneInput.formatPhone(old));
            authCodeInput.requestFocus();
        }
    }

    /**
     * 登录(第三方登录)
     */
    private void loginWithPlatform(Platform platform) {
        // Takes the token and user id stored in the platform's database, plus the platform name,
        // and sends them as a third-party login.
        PlatformDb db = platform.getDb();
        MaoApi api = new ThirdPartyLoginApi(db.getToken(), db.getUserId(), platform.getName());
        sendLoginRequest(api, true);
    }

    /**
     * Package-private so DismissLoadingTask can call it; does nothing when no WeChat wait dialog
     * has been created.
     */
    final void dismissLoadingDialog() {
        if (wechatDialog != null) {
            wechatDialog.dismissAlert();
        }
    }

    private void sendLoginRequest(final MaoApi api, final boolean thirdParty) {
        // The request is registered through addSubscription; thirdParty selects how the response
        // of api is cast and handled.
        addSubscription(MaoRequest.create().addAPI(api).send()
                .subscribe(new HZSubscriber() {
                    @Override
                    public void onResponse(MaoResponse response) {
                        if (thirdParty) {
                            ThirdPartyLoginApi.Resp resp = (ThirdPartyLoginApi.Resp) api.getResp();
                            // A bound account finishes login. The Account is stored, a home
                            // refresh event is posted and RESULT_OK is set. If the launching
                            // activity is still alive and a target class was given, that target is
                            // opened before LoginActivity finishes.
                            if (resp.account_bound) {
                                Account account = new Account(resp.id, resp.identity, resp.identity_name, resp
                                        .nick_name, resp.phone, resp.head_img);
                                EventBus.getDefault().post(RefreshHomeFragment.getInstance());
                                AccountSet.getInstance().doAfterLogin(account);
                                LoginActivity activity = (LoginActivity) getActivity();
                                activity.setResult(Activity.RESULT_OK);
                                if (activity.fromActivity != null && !activity.fromActivity.destroyed && activity
                                        .targetClass != null) {
                                    ActivityLauncher.openActivity(activity.fromActivity, activity.targetClass);
                                }
                                activity.finish();
                            } else {
                                // An unbound account switches the screen to bind mode, so the next
                                // confirm sends CreateAccountApi with the entered phone and code.
                                dismissLoadingDialog();
                                Toast.makeText(BaseApplication.getTopActivity(),
                                        R.string.binding_phone_des, Toast.LENGTH_SHORT).show();
                                LoginActivity activity = (LoginActivity) getActivity();
                                activity.setAppBarTitle(activity.getString(R.string.bind_phone));
                                awaitingBinding = true; //微信登录，若取消绑定，则清除一下登录状态
                                loginMode = 2;
                                confirmButton.setText(R.string.bind);
                                thirdPartyLoginLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // The casts below rely on loginMode still matching the api that was
                            // sent: mode 1 pairs with LoginApi and mode 2 with CreateAccountApi.
                            switch (loginMode) {
                                case 1:
                                    LoginApi.Resp loginResp = (LoginApi.Resp) api.getResp();
                                    Account account = new Account(loginResp.id, loginResp.identity, loginResp
                                            .identity_name, loginResp
                                            .nick_name, loginResp.phone, loginResp.head_img);
                                    EventBus.getDefault().post(RefreshHomeFragment.getInstance());
                                    AccountSet.getInstance().doAfterLogin(account);
                                    LoginActivity activity = (LoginActivity) getActivity();
                                    activity.setResult(Activity.RESULT_OK);
                                    if (activity.fromActivity != null && !activity.fromActivity.destroyed && activity
                                            .targetClass != null) {
                                        ActivityLauncher.openActivity(activity.fromActivity, activity.targetClass);
                                    }
                                    activity.finish();
                                    break;

                                case 2:
                                    CreateAccountApi.Resp createResp = (CreateAccountApi.Resp) api.getResp();
                                    Account createdAccount = new Account(createResp.id, createResp.identity, createResp
                                            .identity_name, createResp
                                            .nick_name, createResp.phone, createResp.head_img);
                                    // Cleared before finishing so that onDestroy keeps the WeChat
                                    // authorization of the newly bound account.
                                    awaitingBinding = false;
                                    EventBus.getDefault().post(RefreshHomeFragment.getInstance());
                                    AccountSet.getInstance().doAfterLogin(createdAccount);
                                    LoginActivity loginActivity = (LoginActivity) getActivity();
                                    loginActivity.setResult(Activity.RESULT_OK);
                                    if (loginActivity.fromActivity != null && !loginActivity.fromActivity.destroyed && loginActivity
                                            .targetClass != null) {
                                        ActivityLauncher.openActivity(loginActivity.fromActivity, loginActivity.targetClass);
                                    }
                                    loginActivity.finish();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                    }

                    @Override
                    public void onFail(MaoResponse.FailResult fail) {
                        // Failures are shown only while the fragment is resumed. Type 1 uses
                        // LoginActivity's timed error view; for example, fail.seconds of 5 hides
                        // it after 5000 ms. Other types use a FailResultDialog that is kept in
                        // dialogs.
                        if (resumed) {
                            if (fail.type == 1) {
                                LoginActivity activity = (LoginActivity) getActivity();
                                activity.errorView.setText(fail.message);
                                activity.errorView.setVisibility(View.VISIBLE);
                                activity.handler.postDelayed(new HideErrorTask(activity), fail.seconds * 1000);
                            } else {
                                FailResultDialog dialog = new FailResultDialog(
                                        getContext(), fail).showFailure();
                                dialogs.add(dialog);
                            }
                        }
                    }
                }));
    }

    @Override
    public final void onDestroy() {
        // Removing all callbacks and messages stops the countdown and cancels any pending
        // EnableConfirmTask and DismissLoadingTask; the handler is then nulled.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        if (awaitingBinding) { //取消绑定，清除第三方登录态
            ShareHelper.getInstance().clearAuthorization(getActivity());
        }
        dismissLoadingDialog();
        ShareHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear_phone:
                phoneInput.setText("");
                break;

            case R.id.tv_get_auth_code:
                // Spaces from phone formatting are stripped before counting; for example, a
                // 13-character entry with two spaces counts as 11 digits.
                int phone_num_length = phoneInput.getText().toString().
                        replace(" ", "").length();
                if (phone_num_length < 11) {
                    Toast.makeText(getActivity(), getString(R.string.enter_complete_phone),
                            Toast.LENGTH_SHORT).show();
                } else if (phone_num_length == 11 && countdownMillis <= 0) {
                    countdownMillis = 60000;
                    String phone = phoneInput.getText().toString()
                            .replace(" ", "");

                    SecretCodeApi api = new SecretCodeApi(phone);
                    addSubscription(MaoRequest.create().addAPI(api).send().subscribe(
                            new LoginFailSubscriber(this)));

                    // Starts the tick loop at once; countdownMillis was set first, so the first
                    // tick shows 60.
                    countdownHandler.sendEmptyMessage(0);
                }
                break;

            case R.id.tv_login_call_service:
                AppUtils.dialPhone(getActivity(), "");
                break;

            case R.id.tv_login_confirm:
                confirmButton.setClickable(false); //防止连点
                // The button is re-enabled after 2000 ms whatever the outcome of the request.
                countdownHandler.postDelayed(new EnableConfirmTask(this), 2000);
                String phone = phoneInput.getText().toString().replace(" ", "");
                String authCode = authCodeInput.getText().toString().replace(" ", "");
                MaoApi api;
                // Any loginMode other than 1 or 2 sends no request.
                switch (loginMode) {
                    case 1:
                        api = new LoginApi(phone, authCode);
                        sendLoginRequest(api, false);
                        break;

                    case 2:
                        api = new CreateAccountApi(phone, authCode);
                        sendLoginRequest(api, false);
                        break;
                }
                break;

            case R.id.tv_wechat_login: //微信第三方登录
                String pltName = Wechat.NAME;
                // An earlier wait dialog that is still showing is dismissed before a new one
                // replaces the reference.
                if (wechatDialog != null) {
                    if (wechatDialog.dialog.isShowing()) {
                        wechatDialog.dismissAlert();
                    }
                }
                // Each tap builds a fresh wait dialog held in wechatDialog, which
                // dismissLoadingDialog later closes.
                wechatDialog = new FailResultDialog(getActivity());
                FailResultDialog loading = wechatDialog;
                // transparent, non-cancelable dialog shown while waiting for authorization
                View dialogView = View.inflate(loading.context, R.layout.dialog_1px, null);
                loading.alertDialog = new AlertDialog.Builder(loading.context).setView(dialogView)
                        .setCancelable(false).show();
                Window window = loading.alertDialog.getWindow();
                window.setDimAmount(0.0F);
                window.setBackgroundDrawableResource(R.drawable.transparent);
                loading.alertDialog.setCanceledOnTouchOutside(false);

                // The wait dialog closes after 6000 ms even if authorization has not finished.
                countdownHandler.postDelayed(new DismissLoadingTask(this), 6000);
                //授权
                if (ShareHelper.getInstance().authorize(getActivity(), pltName, shareListener)) {
                    Platform platform = ShareSDK.getPlatform(pltName);
                    loginWithPlatform(platform);
                }
                break;
        }
    }

}
