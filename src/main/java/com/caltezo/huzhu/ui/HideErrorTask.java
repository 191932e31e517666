/*
 * Runnable that hides the given LoginActivity's error view by setting it to GONE, and does nothing
 * else.
 */
package com.caltezo.huzhu.ui;

import android.view.View;

/**
 * 隐藏登录失败信息
 */
public final class HideErrorTask implements Runnable {
    final          LoginActivity activity;

    public HideErrorTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.errorView.setVisibility(View.GONE);
    }
}
