/*
 * Application class that stores itself in a static and uses lifecycle callbacks to track the
 * single activity now in the foreground. It then sets the update dialog layout and starts an
 * update check. topActivity is set on every resume. On pause it is cleared only if the pausing
 * activity is still the stored one, so a screen that has already resumed is never wiped by an
 * older screen's pause.
 */
package com.caltezo.huzhu.base;

import android.app.Activity;
import android.os.Bundle;

import com.caltezo.ok.base.BaseApplication2;
import com.caltezo.ok.update.UpdateManager;

/**
 * The application: keeps the instance and the activity that is resumed now, and sets up the
 * update check.
 */
public class BaseApplication extends BaseApplication2 {

    private static BaseApplication instance;
    private static Activity topActivity;

    /**
     * Set while a WeChat payment is on its way; the home page reloads in full once it returns.
     */
    public static boolean wxPaying;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The resumed activity, or null while none is.
     */
    public static Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs; it comes after super.onCreate, so the
        // context in BaseApplication2 is already stored.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The identity check keeps a newer resumed activity in place whatever order the
                // callbacks arrive in.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The layout is set before checkUpdate, so the check already uses it.
        UpdateManager.setDialogLayout();
        UpdateManager.checkUpdate(this);
    }
}
