/*
 * Animation that sets a SuccessTickView's stroke lengths from the interpolated time and
 * invalidates the view on each step. The first 40% of the time grows the left stroke to full
 * length; the remaining 60% grows the right stroke while the left stays full.
 */
package com.caltezo.huzhu.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws the tick of a SuccessTickView from empty: the left stroke first, then the right one.
 */
final class SuccessTickAnimation extends Animation {

    private static final float LEFT_PART = 0.4f;
    final SuccessTickView tick;

    SuccessTickAnimation(SuccessTickView tick) {
        this.tick = tick;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime <= LEFT_PART) {
            // At time 0.2 the left stroke is half its full length; at 0.7 the right stroke is
            // half, since (0.7 - 0.4) / 0.6 = 0.5.
            tick.leftWidth = tick.maxLeftWidth * interpolatedTime / LEFT_PART;
            tick.rightWidth = 0;
        } else {
            tick.leftWidth = tick.maxLeftWidth;
            tick.rightWidth = tick.maxRightWidth * (interpolatedTime - LEFT_PART) / (1 - LEFT_PART);
        }
        tick.invalidate();
    }
}
