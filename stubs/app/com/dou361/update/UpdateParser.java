/*
 * Replacement for the app-update library that UpdateManager drives (not served here): fetches the
 * check URL, parses it with the given parser, compares with the installed versionCode, reports to
 * the listener and shows the update dialog.
 */
package com.dou361.update;

/**
 * Turns the check reply into an Update (or null).
 */
public abstract class UpdateParser {
    public abstract Object parse(String json);
}
