/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update.c;

/**
 * The outcome of a check: a newer version, none, or an error.
 */
public abstract class b {
    public abstract void a(com.dou361.update.a.a_2 result);

    public abstract void a();

    public abstract void a(int code, String error);
}
