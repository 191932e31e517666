/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
 */
package com.dou361.update.bean;

/**
 * The latest version.
 */
public class Update {
    public String description;
    public String downloadUrl;
    public int versionCode;
    public String versionName;
    public long apkSize;
    public boolean forced;
}
