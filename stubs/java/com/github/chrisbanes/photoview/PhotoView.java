// Stand-in for the unserved PhotoView 2 (com.github.chrisbanes.photoview): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms: pinch to zoom (1x to 4x), drag to move a zoomed image, double tap to zoom in or back.
 * At 1x it draws with its own scale type.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Pinch and double-tap zoom stop at 4x in this stub, while PhotoView's default maximum scale
     * is 3x.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private ScaleType unzoomedType = ScaleType.FIT_CENTER;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unzoomedType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale() <= 1f) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here toggles between 1x and 2.5x, unlike PhotoView, which steps
                // from 1x to its medium scale (1.75x by default), then to its maximum (3x), then
                // back to 1x.
                float target = scale() > 1f ? 1f : 2.5f;
                zoomBy(target / scale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) unzoomedType = scaleType;
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (zoom != null) zoom.reset();  // null while ImageView's constructor runs
        if (unzoomedType != null && getScaleType() == ScaleType.MATRIX) super.setScaleType(unzoomedType);
        super.setImageDrawable(drawable);
    }

    private float scale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        if (getDrawable() == null) return;
        if (getScaleType() != ScaleType.MATRIX) {
            base.set(getImageMatrix());  // how the scale type draws it now
            super.setScaleType(ScaleType.MATRIX);
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale() * factor));
        zoom.postScale(target / scale(), target / scale(), x, y);
        apply();
    }

    /** Keeps the zoomed image over the view, then draws it; back at 1x it returns to its scale type. */
    private void apply() {
        if (scale() <= 1.001f) {
            zoom.reset();
            super.setScaleType(unzoomedType);
            return;
        }
        zoom.getValues(values);
        float s = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = Math.min(0, Math.max(getWidth() * (1 - s), values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.min(0, Math.max(getHeight() * (1 - s), values[Matrix.MTRANS_Y]));
        zoom.setValues(values);
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale() > 1f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
