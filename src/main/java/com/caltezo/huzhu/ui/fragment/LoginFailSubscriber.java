/*
 * Subscriber for the auth-code request that ignores success and exceptions and shows failures only
 * while LoginFragment is resumed, handled the same way as the onFail in
 * LoginFragment.sendLoginRequest.
 */
package com.caltezo.huzhu.ui.fragment;

import android.view.View;

import com.caltezo.huzhu.net.HZSubscriber;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.ui.LoginActivity;
import com.caltezo.huzhu.ui.HideErrorTask;
import com.caltezo.huzhu.widget.FailResultDialog;

final class LoginFailSubscriber extends HZSubscriber {
    final LoginFragment loginFragment;

    LoginFailSubscriber(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void onResponse(MaoResponse response) {
    }

    @Override
    public final void onException(Throwable e) {
    }

    @Override
    public final void onFail(MaoResponse.FailResult fail) {
        if (loginFragment.resumed) {
            // Type 1 shows the message in LoginActivity's error view and hides it after
            // fail.seconds; for example, 3 seconds posts HideErrorTask with a 3000 ms delay. Other
            // types open a FailResultDialog that is kept in the fragment's dialogs list.
            if (fail.type == 1) {
                LoginActivity activity = (LoginActivity) loginFragment.getActivity();
                activity.errorView.setText(fail.message);
                activity.errorView.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(new HideErrorTask(activity), fail.seconds * 1000);
            } else {
                FailResultDialog dialog =
                        new FailResultDialog(loginFragment.getContext(), fail).showFailure();
                loginFragment.dialogs.add(dialog);
            }
        }
    }
}
