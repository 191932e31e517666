package com.caltezo.huzhu.base;

/**
 * A fragment that is shown only to a signed-in user.
 */
public class LoginRequiredFragment extends BaseFragment {
}
