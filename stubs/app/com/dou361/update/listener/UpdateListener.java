/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
 */
package com.dou361.update.listener;

/**
 * The outcome of a check: a newer version, none, or an error.
 */
public abstract class UpdateListener {
    public abstract void onUpdateFound(com.dou361.update.bean.Update result);

    public abstract void onNoUpdate();

    public abstract void onCheckError(int code, String error);
}
