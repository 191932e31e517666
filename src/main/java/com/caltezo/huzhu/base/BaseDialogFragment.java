/*
 * Dialog fragment base that uses AppUtils to close the soft keyboard from its own view before that
 * view is torn down.
 */
package com.caltezo.huzhu.base;

import android.app.DialogFragment;
import android.view.View;

import com.caltezo.huzhu.util.AppUtils;

/**
 * A dialog fragment that hides the soft keyboard when its view goes away.
 */
public class BaseDialogFragment extends DialogFragment {

    protected void hideKeyboard(View v) {
        AppUtils.hideKeyboard(getActivity(), v);
    }

    @Override
    public void onDestroyView() {
        // getView is null when no view was created, and then there is nothing to hide the keyboard
        // from.
        if (getView() != null) {
            hideKeyboard(getView());
        }
        super.onDestroyView();
    }
}
