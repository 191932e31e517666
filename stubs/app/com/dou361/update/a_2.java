/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update;

/**
 * Turns the check reply into an a.a_2 (or null).
 */
public abstract class a_2 {
    public abstract Object a(String json);
}
