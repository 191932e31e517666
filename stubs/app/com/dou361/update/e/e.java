/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update.e;

public final class e {

    /** the layout of the update dialog; 0 shows none */
    public static int b;

    public static void a(int layout) {
        b = layout;
    }
}
