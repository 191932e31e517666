/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update.a;

/**
 * The latest version: a description, b download URL, c versionCode, d versionName, e apk size,
 * f forced.
 */
public class a_2 {
    public String a;
    public String b;
    public int c;
    public String d;
    public long e;
    public boolean f;
}
