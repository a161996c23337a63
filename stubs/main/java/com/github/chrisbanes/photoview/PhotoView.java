// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): an ImageView that shows its
// image fitted in the view (like FIT_CENTER) and lets the user zoom it by pinching or double-tapping
// and move it around when zoomed. The touch handling is done by its attacher (getAttacher()), which
// is the view's touch listener until the app sets its own (the app then hands touches on to it).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * setScaleType is not overridden here, so calling it takes the view out of MATRIX mode; PhotoView
 * hands it to the attacher instead.
 */
public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attacher = new PhotoViewAttacher(this);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(attacher);
        attacher.update();
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /** Whether a parent may take the gesture over when the image is at its edge (default true). */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        attacher.setAllowParentInterceptOnEdge(allow);
    }

    /** Replaces the built-in double tap (zoom in or out) with the given listener. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        attacher.setOnDoubleTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.reset();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
