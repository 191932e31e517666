/*
 * Custom view that draws a full rim circle with a bar arc on top, moved by frame time. Each onDraw
 * measures the time since lastTime and moves the arc by that many seconds times spinSpeed full
 * turns. In spin mode a fixed 90-degree arc rotates and redraws every frame. In progress mode the
 * arc length moves toward targetProgress at the same speed and stops redrawing once it gets there.
 * spin and the progress setters reset lastTime, so the first frame after a switch does not jump.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc on it: while spinning the arc turns at spinSpeed turns a second, otherwise it
 * shows the progress (0 to 1) as the arc's length, moving there unless set instantly.
 */
public class ProgressWheel extends View {

    /**
     * Picks which of the two drawing modes onDraw uses; any progress setter clears it.
     */
    boolean spinning;
    /** degrees: the arc's head while spinning, its length otherwise */
    float currentProgress;
    /**
     * Arc length in degrees, from 0 to 360, that currentProgress moves toward when the wheel is
     * not spinning.
     */
    float targetProgress;

    /**
     * Speed in turns per second. At 0.75 the arc moves 270 degrees a second, so a full sweep from
     * empty to full takes about 1.33 s.
     */
    private float spinSpeed = 0.75f;
    private int barWidth;
    private int barColor = 0xFF000000;
    private int rimWidth;
    private int rimColor;
    private int circleRadius;
    /**
     * Uptime in ms of the last frame or mode change; the next frame's step is measured from this
     * value.
     */
    private long lastTime;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to pixels. On a density-2 screen the bar and rim are 8 px wide
        // and the radius is 56 px.
        barWidth = (int) (4 * density);
        rimWidth = barWidth;
        circleRadius = (int) (28 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the diameter plus one bar width, so the stroke, which is centred on
        // the circle, is not clipped. Padding is added on top, and resolveSize lets the parent's
        // spec limit the result.
        int size = circleRadius * 2 + barWidth;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius shrinks to fit a smaller view: a 100 px view with an 8 px bar gets
        // min(circleRadius, 46).
        float radius = Math.min(circleRadius, (Math.min(getWidth(), getHeight()) - barWidth) / 2f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        // The rim is drawn first so the bar arc lies on top of it.
        canvas.drawArc(bounds, 0, 360, false, rimPaint);

        long now = SystemClock.uptimeMillis();
        // lastTime is updated every frame, so each step matches the real time between frames.
        float seconds = (now - lastTime) / 1000f;
        lastTime = now;
        if (spinning) {
            // The modulo keeps the head within 0..360. At 0.75 turns a second, a 16 ms frame moves
            // it about 4.3 degrees.
            currentProgress = (currentProgress + seconds * spinSpeed * 360) % 360;
            // Angle 0 of drawArc is at 3 o'clock, so subtracting 90 measures the head from 12
            // o'clock.
            canvas.drawArc(bounds, currentProgress - 90, 90, false, barPaint);
            postInvalidateOnAnimation();
        } else {
            if (currentProgress != targetProgress) {
                // The largest move this frame: at 0.75 turns a second, a 16 ms frame allows 4.32
                // degrees.
                float step = seconds * spinSpeed * 360;
                // Snaps to the target once it is within one step, so it never overshoots.
                // Otherwise it moves one step toward the target, up or down.
                currentProgress = Math.abs(targetProgress - currentProgress) <= step ? targetProgress
                        : currentProgress + Math.signum(targetProgress - currentProgress) * step;
                // A redraw is requested only while the arc is still moving, so a settled wheel
                // stops animating.
                postInvalidateOnAnimation();
            }
            // Sweeps clockwise from 12 o'clock by the current length.
            canvas.drawArc(bounds, -90, currentProgress, false, barPaint);
        }
    }

    public void spin() {
        // Resetting lastTime keeps the first spinning frame from counting the time the wheel spent
        // idle.
        lastTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    /** -1 while spinning */
    public float getProgress() {
        // Converts degrees back to 0..1. While the arc is still moving this is the shown value,
        // not the target.
        return spinning ? -1 : currentProgress / 360f;
    }

    public void setProgress(float progress) {
        applyProgress(progress, false);
    }

    public void setInstantProgress(float progress) {
        applyProgress(progress, true);
    }

    private void applyProgress(float progress, boolean instant) {
        if (spinning) {
            spinning = false;
            // Leaving spin mode drops the head angle, because currentProgress means length from
            // here on; the arc grows from 0.
            currentProgress = 0;
        }
        // The value is clamped to 0..1 and then scaled, so 1.5 becomes 360 degrees and -0.2
        // becomes 0.
        targetProgress = Math.min(1, Math.max(0, progress)) * 360;
        if (instant) {
            currentProgress = targetProgress;
        }
        // Reset so the first animated step is measured from this call.
        lastTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    /**
     * The new speed is read on the next frame; no redraw is requested here.
     */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        // The radius changes the measured size, so a new layout pass is requested.
        requestLayout();
    }
}
