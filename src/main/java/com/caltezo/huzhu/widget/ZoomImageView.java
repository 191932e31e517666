/*
 * Image view that fits its drawable to the view and lets the user pinch and drag it. Layout and
 * new drawables rebuild baseMatrix as a centred fit and reset suppMatrix. The scale and scroll
 * detectors post changes onto suppMatrix, and applyMatrix then pulls the image back into place and
 * shows baseMatrix followed by suppMatrix. The zoom in suppMatrix stays between 1 and 4 times the
 * fit.
 */
package com.caltezo.huzhu.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and can be zoomed with two fingers (1x to 4x) and dragged. The shown
 * matrix is baseMatrix (the fit) followed by suppMatrix (the user's zoom and drag).
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    protected boolean initialized;
    /**
     * Reused buffers, so computing the shown matrix and bounds allocates nothing during a gesture;
     * callers receive these shared objects.
     */
    private final Matrix displayMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type makes the view draw through setImageMatrix alone.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                suppMatrix.getValues(values);
                // suppMatrix holds only uniform scales and translations, so MSCALE_X is its
                // current zoom.
                float scale = values[Matrix.MSCALE_X];
                // The factor is clamped so the zoom afterwards stays within 1..4. At zoom 3 a
                // pinch factor of 2 is cut to 4/3; at zoom 1.2 a factor of 0.5 is raised to 1/1.2.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the finger's movement reversed, so they are negated
                // to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image needs its own fit. If the view has no width yet, onLayout sets the image up
        // later.
        initialized = false;
        if (getWidth() > 0) {
            setupImage();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit is rebuilt on a size change, or when a drawable arrived before the first layout.
        if (changed || !initialized) {
            setupImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Scrolling is ignored during a pinch, so a two-finger move only zooms.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        super.onTouchEvent(event);
        // The event is always consumed, so the rest of the gesture keeps reaching the detectors.
        return true;
    }

    /**
     * Fits the image inside the view, centred, and drops the user's zoom.
     */
    protected void setupImage() {
        Drawable d = getDrawable();
        // Nothing can be fitted without a drawable, a laid-out view or a known intrinsic size.
        // initialized stays false, so the next layout tries again.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dwidth = d.getIntrinsicWidth();
        float dheight = d.getIntrinsicHeight();
        // The smaller ratio fits both sides: a 200x100 image in a 100x100 view gets scale 0.5 and
        // is moved 25 px down.
        float scale = Math.min(getWidth() / dwidth, getHeight() / dheight);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - dwidth * scale) / 2f, (getHeight() - dheight * scale) / 2f);
        // Any zoom or drag belongs to the old fit and is dropped.
        resetMatrix();
        initialized = true;
    }

    /**
     * Moves the image back so that it covers the view on each axis where it is larger, and centres
     * it on each axis where it is smaller.
     */
    protected void centerImage() {
        RectF rect = getDisplayRect(getDisplayMatrix());
        if (rect == null) {
            return;
        }
        // The correction is applied after the zoom in suppMatrix, so it shifts the image in view
        // pixels.
        suppMatrix.postTranslate(delta(rect.left, rect.right, getWidth()), delta(rect.top, rect.bottom, getHeight()));
    }

    /**
     * Shift on one axis for a shown span start..end in a view of the given size. A span that fits
     * is centred: start 10, end 60 and size 100 give 25 - 10 = 15. A larger span is pulled back
     * only when it leaves a gap at either edge.
     */
    private static float delta(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    protected Matrix getDisplayMatrix() {
        // Base first, then supp, so the user's zoom and drag act in view coordinates on top of the
        // fit.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The image's bounds on the view under the given matrix, or null without an image.
     */
    protected RectF getDisplayRect(Matrix matrix) {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The intrinsic rectangle mapped through the matrix. The same RectF comes back on every
        // call, so a caller must copy it to keep it.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    protected void resetMatrix() {
        suppMatrix.reset();
        // With suppMatrix reset, the shown matrix is just the fit.
        setImageMatrix(getDisplayMatrix());
    }

    private void applyMatrix() {
        // The position is corrected after every scale or scroll, so the image keeps covering the
        // view or stays centred.
        centerImage();
        setImageMatrix(getDisplayMatrix());
    }
}
