/*
 * Runnable posted with a 6000 ms delay on LoginFragment's handler to close the WeChat
 * authorization wait dialog.
 */
package com.caltezo.huzhu.ui.fragment;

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
