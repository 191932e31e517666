/*
 * Builds the user agent in the form huzhu-android/<version name> (Android <release>) from AppUtils
 * and the device build.
 */
package com.caltezo.huzhu.common;

import android.os.Build;

import com.caltezo.huzhu.util.AppUtils;

public final class AppConfig {

    /**
     * The user agent of the app's requests and web pages: app, version and Android release.
     */
    public static String getUserAgent() {
        return "huzhu-android/" + AppUtils.getVersionName() + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
