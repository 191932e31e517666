/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
 */
package com.dou361.update.listener;

/**
 * Called when the update dialog is closed without updating; true when the update was forced.
 */
public interface ExitListener {
    void onDialogClosed(boolean shouldExit);
}
