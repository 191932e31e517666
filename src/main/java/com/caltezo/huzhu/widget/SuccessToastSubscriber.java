/*
 * Takes timer ticks and, while the owning FailResultDialog's dismissTimer is still subscribed,
 * refills that object's shared dialog with a message and shows it. Every tick repeats the same
 * update, and once dismissAll unsubscribes the timer, later ticks change nothing.
 */
package com.caltezo.huzhu.widget;

import android.graphics.Color;

import rx.Subscriber;

/**
 * Shows the message on the shared dialog while the timer is still subscribed.
 */
public final class SuccessToastSubscriber extends Subscriber {

    final FailResultDialog failResultDialog;
    final String message;
    final boolean canceledOnTouchOutside;


    public SuccessToastSubscriber(FailResultDialog failResultDialog, String message) {
        this.failResultDialog = failResultDialog;
        this.message = message;
        // Always true from this constructor, so each tick sets the dialog to close on a touch
        // outside it.
        this.canceledOnTouchOutside = true;
    }

    @Override
    public final void onCompleted() {

    }

    @Override
    public final void onError(Throwable e) {

    }

    @Override
    public final void onNext(Object o) {
        // dismissTimer must already be assigned when the first tick arrives, or this line throws.
        if (!failResultDialog.dismissTimer.isUnsubscribed()) {
            StatusAlertDialog dialog = failResultDialog.dialog;
            dialog.wheelHelper.setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText(message);
            dialog.cancelVisible = false;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
        }
    }
}
