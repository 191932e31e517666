/*
 * Turns a failure result from the server into a StatusAlertDialog, choosing the dialog's layout
 * from the result's numeric type and then showing it. The first constructor keeps the result and
 * builds a normal-type dialog. The second builds a waiting-type dialog with no result, so
 * showFailure on it returns null. For type 1, an RxJava interval timer is stored in dismissTimer
 * and ticks into IntervalDismissSubscriber, which closes the dialog. dismissAll closes the dialog
 * and unsubscribes that timer, and the public fields let the subscriber classes reach the same
 * dialog and timer.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.caltezo.huzhu.R;
import com.caltezo.huzhu.net.MaoResponse;
import com.caltezo.huzhu.ui.WebActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * {@link MaoResponse.FailResult}对话框
 */
public final class FailResultDialog {

    /**
     * Shared with IntervalDismissSubscriber and SuccessToastSubscriber, which close or refill this
     * same dialog instead of making their own.
     */
    public StatusAlertDialog dialog;
    public AlertDialog alertDialog;
    /**
     * Null until a type-1 result is shown. SuccessToastSubscriber dereferences it on every tick,
     * so it must be set before such a subscriber runs.
     */
    public Subscription dismissTimer;
    public Context context;
    MaoResponse.FailResult failResult;

    public FailResultDialog(Context context, MaoResponse.FailResult failResult) {
        this.failResult = failResult;
        this.context = context;
        dialog = new StatusAlertDialog(context);
    }

    public FailResultDialog(Context context) {
        this.context = context;
        dialog = new StatusAlertDialog(context, StatusAlertDialog.WAITING_TYPE);
    }

    /**
     * Returns this for chaining, or null when no result was given. A type other than 1, 2 or 3
     * still shows the dialog with whatever text and buttons it already had.
     */
    public final FailResultDialog showFailure() {
        if (failResult == null) {
            return null;
        }
        // Opens the result's url in WebActivity. Only the two-button case attaches it, so in the
        // other cases confirm falls back to the dialog's own animated dismissal.
        StatusAlertDialog.DialogActionListener confirmListener = new StatusAlertDialog.DialogActionListener() {
            @Override
            public void onAction() {
                WebActivity.start(context, failResult.url);
            }
        };
        if (failResult != null) {
            switch (failResult.type) {
                case 1://自动消失型
                    dialog.setContentText(failResult.message);
                    dialog.confirmVisible = false;
                    dialog.cancelVisible = false;
                    dialog.showType(StatusAlertDialog.NORMAL_TYPE, false);
                    dialog.setCanceledOnTouchOutside(true);
                    // interval emits 0, 1, 2, … once per `seconds` seconds, and the first tick
                    // comes after one full period; with seconds = 3 the dialog closes at 3 s. It
                    // keeps ticking until dismissAll unsubscribes.
                    dismissTimer = Observable
                            .interval(failResult.seconds, TimeUnit.SECONDS)
                            .subscribe(new IntervalDismissSubscriber(this));
                    break;
                case 2: {//只显示确认
                    // Falls back to the app's own confirm string when the server sends none. In
                    // this case the message goes into the title, not the body.
                    String confirmText = TextUtils.isEmpty(failResult.confirm) ? context.getString(R.string.confirm) : failResult.confirm;
                    dialog.setTitleText(failResult.message);
                    dialog.confirmVisible = true;
                    dialog.cancelVisible = false;
                    dialog.setConfirmText(confirmText);
                    dialog.showType(StatusAlertDialog.NORMAL_TYPE, false);
                    break;
                }
                case 3: {//两个按钮
                    String confirmText = failResult.confirm;
                    String cancelText = failResult.cancel;
                    if (TextUtils.isEmpty(confirmText)) {
                        confirmText = context.getString(R.string.confirm);
                    }
                    if (TextUtils.isEmpty(cancelText)) {
                        cancelText = context.getString(R.string.cancel);
                    }
                    // An empty message leaves the body as it is, because setContentText with any
                    // non-null text would show the body and its divider.
                    if (!TextUtils.isEmpty(failResult.message)) {
                        dialog.setContentText(failResult.message);
                    }
                    dialog.setConfirmText(confirmText);
                    dialog.setCancelText(cancelText);
                    dialog.confirmVisible = true;
                    dialog.cancelVisible = true;
                    dialog.confirmListener = confirmListener;
                    // With no cancel listener, the cancel button falls back to the dialog's
                    // animated dismissal.
                    dialog.cancelListener = null;
                    dialog.showType(StatusAlertDialog.NORMAL_TYPE, false);
                    break;
                }
            }
            dialog.show();
        }
        return this;
    }

    /**
     * Each step checks state first, so repeated calls do nothing more.
     */
    public final void dismissAll() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dismissTimer != null && !dismissTimer.isUnsubscribed()) {
            dismissTimer.unsubscribe();
        }
    }

    /**
     * Closes only the separately held AlertDialog, if one is set and showing. It leaves dialog and
     * the timer alone.
     */
    public final void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
