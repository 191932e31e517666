/*
 * Holds the current Account as a process-wide singleton and mirrors its fields into the "account"
 * preference store. doAfterLogin stores and persists an account, doAfterLogout clears both, and
 * reset rebuilds the in-memory account from the saved preferences, so a login survives a restart
 * once reset has run. isLogin and isRealName read only the in-memory account.
 */
package com.caltezo.huzhu.model;

import android.text.TextUtils;

import com.caltezo.ok.util.PrefUtil;

public class AccountSet {


    private Account mCurrentAccount;

    /**
     * Initialization-on-demand holder: the instance is created when getInstance first touches this
     * class, and class loading makes that creation happen once.
     */
    private static class AccountSetHolder {
        private static AccountSet instance = new AccountSet();
    }

    public static AccountSet getInstance() {
        return AccountSetHolder.instance;
    }

    private AccountSet() {
    }

    public Account getCurrentAccount() {
        return mCurrentAccount;
    }

    public boolean isLogin() {
        return mCurrentAccount != null;
    }

    public boolean isRealName() {
        return mCurrentAccount != null && mCurrentAccount.isIdentity();
    }

    /**
     * account must not be null, because its getters are called right after it is stored.
     */
    public void doAfterLogin(Account account) {

        mCurrentAccount = account;

        PrefUtil.put("id", mCurrentAccount.getId(), "account");
        PrefUtil.put("phone", mCurrentAccount.getPhone(), "account");
        // old_phone is written on login but doAfterLogout does not remove it, so it outlives the
        // other saved fields.
        PrefUtil.put("old_phone", mCurrentAccount.getPhone(), "account");
        PrefUtil.put("nick_name", mCurrentAccount.getNick_name(), "account");
        PrefUtil.put("identity_name", mCurrentAccount.getIdentity_name(), "account");
        PrefUtil.put("identity", mCurrentAccount.isIdentity(), "account");
        PrefUtil.put("head_url", mCurrentAccount.getHeaderImageUrl(), "account");
    }

    public void doAfterLogout() {
        mCurrentAccount = null;

        PrefUtil.remove("id", "account");
        PrefUtil.remove("phone", "account");
        PrefUtil.remove("nick_name", "account");
        PrefUtil.remove("identity_name", "account");
        PrefUtil.remove("identity", "account");
        PrefUtil.remove("head_url", "account");
    }

    public void reset() {
        String phone = PrefUtil.getString("phone", "account");
        String identityName = PrefUtil.getString("identity_name", "account");
        String nickName = PrefUtil.getString("nick_name", "account");

        // There is nothing to restore when all three name fields are empty, so mCurrentAccount
        // keeps whatever value it already had.
        if (TextUtils.isEmpty(identityName) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(nickName))
            return;

        boolean identity = PrefUtil.getBoolean("identity", false, "account");
        String headerImageUrl = PrefUtil.getString("head_url", "account");
        String id = PrefUtil.getString("id", "account");

        mCurrentAccount = new Account(id, identity, identityName, nickName, phone, headerImageUrl);
    }
}
