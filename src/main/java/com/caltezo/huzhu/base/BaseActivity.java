/*
 * Common base for screens that keeps lifecycle flags, one loading dialog, a list of other dialogs
 * and a set of Rx subscriptions, so that onDestroy can dismiss every dialog and unsubscribe every
 * request in one pass. Results for request code 1 are sent to one of two hooks that subclasses
 * override.
 */
package com.caltezo.huzhu.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.caltezo.huzhu.widget.FailResultDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen: tracks whether it is resumed or destroyed, holds its requests and dialogs
 * and closes them on destroy.
 */
public class BaseActivity extends AppCompatActivity {

    protected boolean resumed;
    public boolean destroyed;
    protected List<FailResultDialog> dialogs = new ArrayList<>();
    /**
     * Unsubscribed in onDestroy; a CompositeSubscription that is already unsubscribed unsubscribes
     * anything added to it afterwards at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private FailResultDialog loadingDialog;

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Shows the waiting dialog with the given text (none when null).
     */
    public void showLoading(String text) {
        // Any earlier loading dialog is dismissed first, so at most one is tracked and none stays
        // on screen without a reference.
        hideLoading();
        loadingDialog = new FailResultDialog(this);
        loadingDialog.dialog.setTitleText(text);
        loadingDialog.dialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAll();
            loadingDialog = null;
        }
    }

    /**
     * The login screen that this screen started returned OK.
     */
    protected void showPendingFragment() {
    }

    /**
     * The login screen that this screen started returned without a login.
     */
    protected void onLoggedOut() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here, and other codes pass through untouched. Any result
        // other than RESULT_OK, including a cancel, counts as no login.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                showPendingFragment();
            } else {
                onLoggedOut();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false while the framework pauses
        // the screen.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        hideLoading();
        for (FailResultDialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismissAll();
            }
        }
        // Clearing the list after dismissing drops the references, so the activity holds no
        // dialogs. Unsubscribing stops pending requests from delivering into a destroyed screen.
        dialogs.clear();
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
