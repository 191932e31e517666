/*
 * Starts a screen of the given class from an activity with a plain explicit intent.
 */
package com.caltezo.huzhu.base;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    public static void openActivity(Activity activity, Class target) {
        activity.startActivity(new Intent(activity, target));
    }
}
