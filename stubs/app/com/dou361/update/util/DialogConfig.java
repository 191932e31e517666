/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
 */
package com.dou361.update.util;

public final class DialogConfig {

    /** the layout of the update dialog; 0 shows none */
    public static int layout;

    public static void setLayout(int layout) {
        DialogConfig.layout = layout;
    }
}
