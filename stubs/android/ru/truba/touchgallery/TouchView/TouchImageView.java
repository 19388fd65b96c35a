package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for TouchGallery's zoomable image view (ru.truba.touchgallery.TouchView.TouchImageView,
 * a library that no registry serves): an ImageView that fits its image into the view and lets two
 * fingers zoom it (1x to 4x) and one finger move the zoomed image. A tap still reaches the click
 * listener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** The current zoom: 1 when the image just fits the view. */
    public float getCurrentScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view and centres it; the zoom goes back to 1. */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        scale = 1f;
        matrix.reset();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float fit = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            matrix.postScale(fit, fit);
            matrix.postTranslate((w - d.getIntrinsicWidth() * fit) / 2f, (h - d.getIntrinsicHeight() * fit) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                    moved = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // A zoomed image keeps the gesture; an unzoomed one lets a pager take the swipe.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private void applyMatrix() {
        if (scale <= 1f) {
            fitImage();
        } else {
            setImageMatrix(matrix);
        }
    }
}
