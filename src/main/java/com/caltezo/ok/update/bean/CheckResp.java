/*
 * JSON response bean for the version check; UpdateManager's parser reads only app and copies its
 * fields into the update library's Update.
 */
package com.caltezo.ok.update.bean;

import android.support.annotation.Keep;

@Keep
public class CheckResp {

    public App app;
    public Patch patch;

    public static String noHtml(String html) {
        if (null == html) {
            return null;
        }
        // Literal replacements, e.g. "a&nbsp;b<br/>c" becomes "a b", a line break, then "c"; other
        // tags stay.
        return html.replaceAll("&nbsp;", " ").replaceAll("<br/>", "\n");
    }

    @Keep
    public static class App {
        public int versionCode;
        public String versionName;
        public long apkSize;
        public String url;
        public int forced;
        public String desc;
    }

    @Keep
    public static class Patch {
        public int version;
        public String url;
        public String md5;
    }
}
