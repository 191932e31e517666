/*
 * Process-wide holder of a name-to-Activity map, which UpdateManager's exit handler walks to
 * finish every screen.
 */
package com.caltezo.ok.update.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Track activities that are created.
 */

public final class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();

    public Map<String, Activity> activities = new HashMap<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    private ActivityTracker() {
    }

    /**
     * Each call attaches a new LifecycleCallback to the Application; the application context must
     * be an Application or the cast fails.
     */
    public static void register(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new LifecycleCallback());
    }

}
