/*
 * Replacement for the app-update library that UpdateManager drives (not served here), under the
 * names it calls: fetches the check URL, parses it with the given parser, compares with the
 * installed versionCode, reports to the listener and shows the update dialog.
 */
package com.dou361.update.c;

/**
 * Called when the update dialog is closed without updating; true when the update was forced.
 */
public interface a_2 {
    void a(boolean shouldExit);
}
