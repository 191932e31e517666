/*
 * Real-name verification screen: the user enters a name and an ID card number, and the bind button
 * checks both locally before anything is sent through AuthApi. On success it builds an Account
 * from the response, logs it in through AccountSet, posts a home refresh event and finishes.
 * Failures re-enable the button and show an error only while the activity is resumed. Typing in
 * either field hides the current error, and the button stays unclickable while a request is
 * pending.
 */
package com.caltezo.huzhu.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.base.DefaultActivity;
import com.caltezo.huzhu.model.Account;
import com.caltezo.huzhu.model.AccountSet;
import com.caltezo.huzhu.model.RefreshHomeFragment;
import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoRequest;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.net.api.AuthApi;
import com.caltezo.huzhu.util.NameValidator;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Pattern;

/**
 * 实名认证
 */
public class RealNameActivity extends DefaultActivity {

    /* 输入名字 */
    EditText  nameEdit;
    /* 输入身份证 */
    EditText  idCardEdit;
    /* 按钮 */
    TextView  bindButton;
    /* 错误提示 */
    TextView  errorView;
    Handler   handler = new Handler();


    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to either field hides the error, so a message never stays beside input that
            // has since changed.
            errorView.setVisibility(View.GONE);
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };

    /**
     * 验证姓名和身份证
     */
    private boolean validateInput(String name, String idCard) {
        boolean validate = false;
        // The name is checked first, so a bad name hides any ID card problem until the name
        // passes.
        if (!NameValidator.isChineseName(name)) {
            errorView.setText(getString(R.string.name_error));
            errorView.setVisibility(View.VISIBLE);
        } else if (idCard.length() == 15 ?
                !Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", idCard)
                : (idCard.length() != 18 ||
                !Pattern.matches(
                        "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$",
                        idCard))) {
            // A 15-character ID must be all digits, begin with 1 to 9, and have month and day
            // groups after its first eight digits. Any other length must be exactly 18, with
            // digits, a year starting 1 to 9, the same month and day groups, and a last character
            // that is a digit, X or x. For example, a 16-character entry fails the length test and
            // lands here.
            errorView.setText(getString(R.string.idcard_error));
            errorView.setVisibility(View.VISIBLE);
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * 绑定实名认证
     */
    private void bindRealName(String name, String idCard) {
        // The api object is kept final so the success callback can read its parsed response
        // through getResp.
        final AuthApi api = new AuthApi(name, idCard);
        addSubscription(MaoRequest.create().addAPI(api).send().subscribe(new HZSubscriber() {

            @Override
            public final void onResponse(MaoResponse resp) {
                // The Account is built from the response fields in the order the constructor takes
                // them. After doAfterLogin stores it, the screen finishes.
                EventBus.getDefault().post(RefreshHomeFragment.getInstance());
                AuthApi.Resp bindInfoResp = api.getResp();
                Account account = new Account(bindInfoResp.id, bindInfoResp.identity, bindInfoResp.identity_name,
                        bindInfoResp.nick_name,
                        bindInfoResp.phone, bindInfoResp.head_img);
                AccountSet.getInstance().doAfterLogin(account);
                finish();
            }

            @Override
            public final void onException(Throwable e) {
                // The button comes back first. The message is posted to the handler and checks
                // resumed when it runs, so nothing is shown on a paused screen.
                bindButton.setClickable(true);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (resumed) {
                            errorView.setText(getString(R.string.bind_error));
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public final void onFail(MaoResponse.FailResult result) {
                bindButton.setClickable(true);
                // The server's message is shown only when the screen is resumed and the message is
                // non-empty; otherwise the error view is left as it was.
                if (resumed) {
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        errorView.setText(result.message);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_real_name);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        nameEdit = (EditText) findViewById(R.id.et_real_name_name);
        idCardEdit = (EditText) findViewById(R.id.et_real_name_idcard);
        bindButton = (TextView) findViewById(R.id.tv_real_name_binding);
        errorView = (TextView) findViewById(R.id.tv_top_error);
        nameEdit.addTextChangedListener(inputWatcher);
        idCardEdit.addTextChangedListener(inputWatcher);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String name = nameEdit.getText().toString();
                String idCard = idCardEdit.getText().toString();
                if (validateInput(name, idCard)) {
                    // Disabling the button before sending stops repeated taps from firing
                    // duplicate bind requests until a failure callback turns it back on.
                    bindButton.setClickable(false);
                    bindRealName(name, idCard);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Queued error runnables are dropped so they don't run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
