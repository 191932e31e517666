package com.caltezo.huzhu.ui.a;

final class DismissLoadingTask implements Runnable {
    final LoginFragment loginFragment;

    DismissLoadingTask(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void run() {
        loginFragment.dismissLoadingDialog();
    }
}
