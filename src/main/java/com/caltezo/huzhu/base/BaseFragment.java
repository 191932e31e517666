/*
 * Fragment version of BaseActivity. resumed follows onResume and onPause, and onDestroy dismisses
 * each dialog in dialogs, empties the list and unsubscribes every request added through
 * addSubscription.
 */
package com.caltezo.huzhu.base;

import android.app.Fragment;

import com.caltezo.huzhu.widget.FailResultDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the fragments: tracks whether it is resumed, holds its requests and dialogs and closes
 * them on destroy.
 */
public class BaseFragment extends Fragment {

    public boolean resumed;
    public List<FailResultDialog> dialogs = new ArrayList<>();
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null entries are skipped. The list is cleared afterwards so the destroyed fragment holds
        // no dialogs.
        for (FailResultDialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismissAll();
            }
        }
        dialogs.clear();
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
