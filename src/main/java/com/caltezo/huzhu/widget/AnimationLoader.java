/*
 * Loads an animation resource by id through AnimationUtils for the given context.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class AnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
