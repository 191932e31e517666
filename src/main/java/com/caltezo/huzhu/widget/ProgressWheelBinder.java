/*
 * Keeps the wanted look of a ProgressWheel and pushes it onto the wheel once one is attached to
 * the wheel field. Until StatusAlertDialog.onCreate assigns that field, applyToWheel returns at
 * once and setters only store values, which the next applyToWheel pushes. Each property is written
 * only when it differs from the wheel's current value.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;

import com.caltezo.huzhu.R;

/**
 * DataBinder for ProgressWheel
 */
public final class ProgressWheelBinder {

    private boolean spinning;
    private float spinSpeed;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private boolean instantProgress;
    private float progress;
    private int circleRadius;
    ProgressWheel wheel;

    /**
     * Defaults are: spinning at speed 0.75, bar width and colour and circle radius from app
     * resources, no rim, and progress -1 applied through setProgress rather than instantly.
     */
    public ProgressWheelBinder(Context context){
        spinning = true;
        spinSpeed = 0.75f;
        barWidth = context.getResources().getDimensionPixelSize(R.dimen.common_circle_width) + 1;
        barColor = context.getResources().getColor(R.color.green_base);
        rimWidth = 0;
        rimColor = 0;
        instantProgress = false;
        progress = -1;
        circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.progress_circle_radius);
    }

    final void applyToWheel() {
        if (wheel == null) { return; }
        // Stopping also zeroes current and target progress and redraws. Starting goes through
        // spin() and happens only when the wheel is not already spinning.
        if (!spinning && wheel.spinning) {
            // stop spinning and reset the progress
            wheel.spinning = false;
            wheel.currentProgress = 0.0f;
            wheel.targetProgress = 0.0f;
            wheel.invalidate();
        } else if (spinning && !wheel.spinning) {
            wheel.spin();
        }
        if (spinSpeed != wheel.getSpinSpeed()) {
            wheel.setSpinSpeed(spinSpeed);
        }
        if (barWidth != wheel.getBarWidth()) {
            wheel.setBarWidth(barWidth);
        }
        if (barColor != wheel.getBarColor()) {
            wheel.setBarColor(barColor);
        }
        if (rimWidth != wheel.getRimWidth()) {
            wheel.setRimWidth(rimWidth);
        }
        if (rimColor != wheel.getRimColor()) {
            wheel.setRimColor(rimColor);
        }
        // instantProgress picks setInstantProgress over setProgress; with the default false,
        // changes go through setProgress.
        if (progress != wheel.getProgress()) {
            if (instantProgress) {
                wheel.setInstantProgress(progress);
            } else {
                wheel.setProgress(progress);
            }
        }

        if (circleRadius != wheel.getCircleRadius()) {
            wheel.setCircleRadius(circleRadius);
        }
    }

    /**
     * Stores the colour even when no wheel is attached yet, so the next applyToWheel still applies
     * it.
     */
    public final void setBarColor(int barColor) {
        this.barColor = barColor;
        applyToWheel();
    }
}
