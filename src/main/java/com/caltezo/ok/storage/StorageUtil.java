/*
 * Returns the absolute path of the app's internal cache directory, using the stored application
 * context.
 */
package com.caltezo.ok.storage;

import com.caltezo.ok.base.BaseApplication2;

public final class StorageUtil {

    /**
     * The app's cache folder.
     */
    public static String getCachePath() {
        return BaseApplication2.getAppContext().getCacheDir().getAbsolutePath();
    }
}
