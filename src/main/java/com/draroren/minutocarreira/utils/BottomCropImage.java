package com.draroren.minutocarreira.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that, with scale type MATRIX, scales its drawable to fill the view (like centerCrop)
 * and places the cut-off part by the crop offset: vertical 1 and horizontal 0 keep the bottom
 * left of the image in view, 0.5 and 0.5 centre it. Other scale types behave as in ImageView.
 */
public class BottomCropImage extends AppCompatImageView {

    /**
     * 0 shows the top of the image, 1 the bottom.
     */
    private float verticalOffset = 1f;
    /**
     * 0 shows the left of the image, 1 the right.
     */
    private float horizontalOffset = 0f;

    /**
     * Calls from the super constructor reach updateMatrix before the offsets get their defaults.
     * The view has no size yet, so updateMatrix returns, and onSizeChanged sets the matrix later.
     */
    public BottomCropImage(Context context) {
        super(context);
    }

    public BottomCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomCropImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The offsets are used as given; values outside 0 to 1 leave a gap beside the image.
     */
    public void setCropOffset(float verticalOffset, float horizontalOffset) {
        this.verticalOffset = verticalOffset;
        this.horizontalOffset = horizontalOffset;
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Switching to MATRIX applies the crop immediately; any other type leaves the matrix to
        // ImageView.
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // For other scale types the image matrix is not touched here.
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }

        // Padding is excluded, so the crop fills the content area only.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Not laid out yet, or a drawable without a size: onSizeChanged comes back here later.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }

        // The larger scale fills both sides; the overflow of the other side is cut by the offset.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        float dx = (viewWidth - drawableWidth * scale) * horizontalOffset;
        // Continuing the example, dx = 0 and dy = (50 - 100) * 1 = -50, so the bottom half of the
        // image shows.
        float dy = (viewHeight - drawableHeight * scale) * verticalOffset;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation is rounded to whole pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
