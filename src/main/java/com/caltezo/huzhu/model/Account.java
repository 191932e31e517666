/*
 * Plain data holder for a signed-in user's profile fields, read and written through getters and
 * setters; the only logic is getUserName, which picks a display name from the name fields in order
 * of preference.
 */
package com.caltezo.huzhu.model;

import android.text.TextUtils;

public class Account {

    private String id;
    private boolean identity;
    private String identity_name;
    private String identity_no;
    private String nick_name;
    private String phone;
    private String headerImageUrl;
    private String successUrl;

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public Account() {
    }

    /**
     * identity_no and successUrl are not set here, so they stay null until their setters are
     * called; AccountSet rebuilds saved accounts through this constructor.
     */
    public Account(String id, boolean identity, String identity_name, String nick_name, String phone, String headerImageUrl) {
        this.id = id;
        this.identity = identity;
        this.identity_name = identity_name;
        this.nick_name = nick_name;
        this.phone = phone;
        this.headerImageUrl = headerImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIdentity() {
        return identity;
    }

    public void setIdentity(boolean identity) {
        this.identity = identity;
    }

    public String getIdentity_name() {
        return identity_name;
    }

    public void setIdentity_name(String identity_name) {
        this.identity_name = identity_name;
    }

    public String getIdentity_no() {
        return identity_no;
    }

    public void setIdentity_no(String identity_no) {
        this.identity_no = identity_no;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getUserName() {
        // Falls back from identity_name to nick_name to phone, skipping null or empty values; for
        // example, an empty identity_name with a non-empty nick_name returns the nick_name. If all
        // three are empty, phone is returned as it is, which may be null or empty.
        return !TextUtils.isEmpty(identity_name) ? identity_name : !TextUtils.isEmpty(nick_name) ? nick_name : phone;
    }
}
