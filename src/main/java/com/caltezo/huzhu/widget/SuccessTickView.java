/*
 * View that paints a two-stroke tick around a knee point at 40% of its width and 70% of its
 * height, with both strokes at 45 degrees. It starts fully drawn. SuccessTickAnimation, in the
 * same package, rewrites leftWidth and rightWidth and invalidates the view to animate it.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tick drawn from two strokes: the short left one down to the knee, then the long right one up.
 * leftWidth and rightWidth are the drawn lengths of the two strokes.
 */
public class SuccessTickView extends View {

    /**
     * Full stroke lengths of 14 and 28 dp, which are 28 px and 56 px at density 2.
     */
    final float maxLeftWidth;
    final float maxRightWidth;
    float leftWidth;
    float rightWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        maxLeftWidth = 14 * density;
        maxRightWidth = 28 * density;
        leftWidth = maxLeftWidth;
        rightWidth = maxRightWidth;
        paint.setColor(0xFFA5DC86);
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float kneeX = getWidth() * 0.4f;
        float kneeY = getHeight() * 0.7f;
        // Cosine of 45 degrees, about 0.707; multiplying a length by it gives the x and y parts of
        // a 45-degree stroke.
        float unit = (float) Math.sqrt(0.5);
        if (leftWidth > 0) {
            // The left stroke's start stays fixed up and to the left of the knee, and its end
            // moves toward the knee as leftWidth grows, so it draws down to the knee.
            canvas.drawLine(kneeX - maxLeftWidth * unit, kneeY - maxLeftWidth * unit,
                    kneeX - (maxLeftWidth - leftWidth) * unit, kneeY - (maxLeftWidth - leftWidth) * unit, paint);
        }
        if (rightWidth > 0) {
            // The right stroke starts at the knee and reaches up and to the right by rightWidth.
            canvas.drawLine(kneeX, kneeY, kneeX + rightWidth * unit, kneeY - rightWidth * unit, paint);
        }
    }
}
