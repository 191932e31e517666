/*
 * Application base that stores the application context in a static during onCreate for static
 * helpers such as StorageUtil; getAppContext returns null before then.
 */
package com.caltezo.ok.base;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own.
 */
public class BaseApplication2 extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
