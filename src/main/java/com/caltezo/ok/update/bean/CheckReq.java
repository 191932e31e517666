/*
 * Update check query rendered as a form string, for example appid=3&versionCode=12.
 */
package com.caltezo.ok.update.bean;

/**
 * The query of an update check.
 */
public class CheckReq {
    public int appid;
    public int versionCode;

    public String convertToParams() {
        return "appid=" + appid + "&versionCode=" + versionCode;
    }
}
