/*
 * Runnable posted 2000 ms after a confirm tap to make LoginFragment's confirm button clickable
 * again, limiting repeated submits.
 */
package com.caltezo.huzhu.ui.fragment;

final class EnableConfirmTask implements Runnable {
    final LoginFragment loginFragment;

    EnableConfirmTask(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void run() {
        loginFragment.confirmButton.setClickable(true);
    }
}
