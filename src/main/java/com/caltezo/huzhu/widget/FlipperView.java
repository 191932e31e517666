/*
 * Draws a crop overlay: a translucent black mask above and below a centred square, plus either a
 * white square frame or a white circle outline. setDrawRect switches between the two and requests
 * a redraw. The mask and the square frame appear only when the view is taller than wide; in circle
 * mode a wider view gets the circle alone, sized by its height.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlipperView extends View {

    /**
     * Its settings carry over between draws, so each branch sets colour, style and width again
     * before drawing.
     */
    private Paint paint = new Paint();
    private boolean rectMode = true;
    private int borderWidth = 4;

    public FlipperView(Context context) {
        super(context);
    }

    public FlipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawRect(boolean value) {
        rectMode = value;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (rectMode) {
            //绘制矩形
            if (height > width) {
                //矩形起始高度
                int startY = (height - width) / 2;
                paint.setColor(getResources().getColor(android.R.color.black));
                paint.setStrokeWidth(2);
                //设置半透明效果
                paint.setAlpha(130);
                paint.setStyle(Paint.Style.FILL);
                //上框
                canvas.drawRect(0, 0, width, height - width - startY, paint);
                //下框
                canvas.drawRect(0, height - startY, width, height, paint);
                //画外框
                paint.setColor(getResources().getColor(android.R.color.white));
                // The top edge is borderWidth + 1 px tall, while the other three edges are
                // borderWidth wide.
                canvas.drawRect(0, height - width - startY, width, height - width - startY
                        + borderWidth + 1, paint);
                canvas.drawRect(0, height - startY - borderWidth, width, height - startY, paint);
                canvas.drawRect(0, height - width - startY, borderWidth, height - startY, paint);
                canvas.drawRect(width - borderWidth, height - width - startY, width, height
                        - startY, paint);
            }
        } else {
            if (height > width) {
                int startY = (height - width) / 2;
                paint.setColor(getResources().getColor(android.R.color.black));
                paint.setStrokeWidth(2);
                //设置半透明效果
                paint.setAlpha(180);
                paint.setStyle(Paint.Style.FILL);
                //上框
                canvas.drawRect(0, 0, width, height - width - startY, paint);
                //下框
                canvas.drawRect(0, height - startY, width, height, paint);
                //画外框
                paint.setColor(getContext().getResources().getColor(android.R.color.white));
                paint.setStrokeWidth(3);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                //画圆
                canvas.drawCircle(width / 2, height / 2, width / 2 - 3, paint);
            } else {
                paint.setColor(getContext().getResources().getColor(android.R.color.white));
                paint.setStrokeWidth(3);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                //画圆
                canvas.drawCircle(width / 2, height / 2, height / 2 - 3, paint);
            }
        }
    }
}
