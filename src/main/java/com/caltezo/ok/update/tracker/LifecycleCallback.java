/*
 * Puts each activity into ActivityTracker's activities map when it is created and removes it when
 * it is destroyed. The key is the class name plus the identity hash, so two instances of one
 * screen get separate entries. The other lifecycle events are ignored.
 */
package com.caltezo.ok.update.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Fills ActivityTracker with each activity while it lives.
 */
final class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static String key(Activity activity) {
        // identityHashCode ignores any overridden hashCode, so the key built on create matches the
        // one built on destroy.
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance().activities.put(key(activity), activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.getInstance().activities.remove(key(activity));
    }
}
