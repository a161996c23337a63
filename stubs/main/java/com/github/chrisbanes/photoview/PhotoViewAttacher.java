// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview): the zoom and pan
// behind a PhotoView. The image matrix is the fit-in-view matrix followed by the user's zoom and
// move; pinch zooms (1x to 3x), double tap toggles 1x / 2x at the tapped point, drag moves a
// zoomed image, which is always kept covering the view (or centred when smaller).
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f;
    /**
     * PhotoView's default middle scale is 1.75; here it is 2.
     */
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomable = true;
    private boolean allowParentInterceptOnEdge = true;

    private final GestureDetector.OnDoubleTapListener defaultDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return imageView.performClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Switches between 1x and 2x at once. PhotoView's default double tap steps through its
            // min, mid and max scales, animated.
            float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
            zoomTo(target, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                zoomTo(newScale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // This only drags and has no fling, unlike PhotoView, so a zoomed image stops as soon
            // as the finger lifts.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = !applyMatrix();
                ViewParent parent = imageView.getParent();
                if (parent != null && allowParentInterceptOnEdge && (atEdge || getScale() <= MIN_SCALE)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(defaultDoubleTapListener);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : defaultDoubleTapListener);
    }

    /** Handles a touch on the view; true when it was used (zoomable and an image is shown). */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** New image: back to 1x. */
    void reset() {
        suppMatrix.reset();
        update();
    }

    /** View size or image changed: fit the image again, keeping the zoom. */
    void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image covering the view (centred when smaller) and shows it; false when the move was
     * cut short at a horizontal edge.
     */
    private boolean applyMatrix() {
        boolean horizontalFree = true;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = fit(rect.left, rect.right, viewWidth);
            float dy = fit(rect.top, rect.bottom, viewHeight);
            horizontalFree = dx == 0;
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        return horizontalFree;
    }

    /** The shift that centres a span smaller than the view, or closes a gap at one of its ends. */
    private static float fit(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
