/*
 * Zoomable image view that fits a picture to a square crop area and returns that square as a
 * bitmap. setupImage scales the image so its shorter side fills a square of view width minus 8,
 * centres it and stores cropSize. centerImage moves the supplementary matrix so image edges that
 * fall inside that square are pushed back to its edges. getCropBitmap renders the whole view to an
 * RGB_565 bitmap and cuts out the square, inset 4 px from the sides and centred vertically.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CropImageView extends ZoomImageView {
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Bitmap getCropBitmap() {
        Bitmap bitmap = null;
        int width = getWidth();
        int height = getHeight();
        // At least 8 px of width is needed for the 4 px inset on both sides; otherwise null is
        // returned.
        if (height > 0 && width >= 8) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            this.draw(canvas);
            int startX = 4;
            // For a 600x800 portrait view: startY = 100 + 4 = 104, cutSize = 592 and endY = 696,
            // which fits, so nothing is shrunk.
            int startY = Math.abs(height - width) / 2 + 4;
            int cutSize = width - 8;
            int endX = cutSize + startX;
            int endY = startY + cutSize;
            // For a view wider than tall, the square overshoots and is shrunk by the overshoot
            // plus 1. For 800x600: startY = 104, endY = 896, overshoot = 296, cutSize =
            // 792 - 296 - 1 = 495.
            if (endX > width || endY > height) {
                int overshoot = Math.max(Math.abs(endX - width), Math.abs(endY - height));
                cutSize = cutSize - overshoot - 1;
            }
            bitmap = Bitmap.createBitmap(bitmap, startX, startY, cutSize, cutSize);
        }
        return bitmap;
    }

    private int cropSize;

    @Override
    protected final void setupImage() {
        Drawable d = getDrawable();
        if (d != null) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();

            float dwidth = d.getIntrinsicWidth();
            float dheight = d.getIntrinsicHeight();

            // centerImage measures the crop square from this field, so it uses the value from the
            // latest setupImage.
            cropSize = (int) (viewWidth - 8);
            float scale;
            // Scaling by the shorter side makes that side equal cropSize; a 400x600 image in an
            // 808-wide view gets scale 800 / 400 = 2 and becomes 800x1200.
            if (dwidth <= dheight) {
                scale = cropSize / dwidth;
                baseMatrix.reset();
                baseMatrix.postScale(scale, scale);
            } else {
                scale = cropSize / dheight;
                baseMatrix.reset();
                baseMatrix.postScale(scale, scale);
            }

            float translateY = 0.0f;
            if (viewHeight > dheight * scale) {
                // Only shifts vertically when the view is taller than the scaled image; the
                // result is the centred offset plus 1.
                translateY = ((viewHeight - (dheight * scale) + 4.0f) / 2.0F) - 1.0f;
            }
            // For the 400x600 example the scaled width is 800, so translateX = (808 - 800) / 2 =
            // 4.
            float translateX = (viewWidth - (dwidth * scale)) / 2.0F;

            baseMatrix.postTranslate(translateX, translateY);
            resetMatrix();
            initialized = true;
        }
    }

    @Override
    protected final void centerImage() {
        float deltaX = 0;
        float deltaY = 0;

        Matrix m = getDisplayMatrix();
        RectF rect = getDisplayRect(m);

        if (rect != null) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            if (rect.top > (viewHeight - cropSize) / 2.0f) {
                deltaY = (viewHeight - cropSize) / 2.0f - rect.top;
            }
            // This runs after the top check, so when the image is shorter than the square both
            // tests pass and the bottom alignment wins.
            if (rect.bottom < (cropSize + viewHeight) / 2.0f) {
                deltaY = (cropSize + viewHeight) / 2.0f - rect.bottom;
            }
            if (rect.left > (viewWidth - cropSize) / 2.0f) {
                deltaX = (viewWidth - cropSize) / 2.0f - rect.left;
            }
            if (rect.right < (cropSize + viewWidth) / 2.0f) {
                deltaX = (cropSize + viewWidth) / 2.0f - rect.right;
            }
            suppMatrix.postTranslate(deltaX, deltaY);
        }
    }
}
