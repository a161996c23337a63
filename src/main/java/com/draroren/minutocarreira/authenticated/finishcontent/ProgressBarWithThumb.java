package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.ColorUtils;

/**
 * Circular progress bar of the finish screen: a grey track, an arc in the primary colour that
 * starts at the top and runs clockwise, and a round thumb at the end of the arc. The value goes
 * from 0 to 100; FinishItemActivity animates it through the "value" property (setValue).
 */
public class ProgressBarWithThumb extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float strokeWidth;
    private float thumbRadius;
    private float value;

    public ProgressBarWithThumb(Context context) {
        super(context);
        init();
    }

    public ProgressBarWithThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarWithThumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;
        // 8dp stroke and 10dp thumb radius. At density 2 these are 16 and 20 pixels.
        strokeWidth = 8 * density;
        thumbRadius = 10 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.grayLineOpaque));

        // Inflated before BaseActivity has read the flavor colours, so the colour comes from
        // ColorUtils rather than from the activity.
        final int primaryColor = ColorUtils.getPrimaryColor(getContext());
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(primaryColor);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(primaryColor);
    }

    /**
     * Sets the progress, clamped to 0..100, and redraws. Called by the ObjectAnimator.
     */
    public void setValue(float value) {
        // Clamping keeps the sweep within 0..360 degrees even if an animator overshoots.
        this.value = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * Recolours only the arc and thumb; the track stays grey.
     */
    public void setColor(int color) {
        progressPaint.setColor(color);
        thumbPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float size = Math.min(width, height);
        // Nothing is drawn before layout, or when padding leaves no room.
        if (size <= 0) {
            return;
        }

        // The thumb is wider than the stroke, so the ring is inset by the thumb's radius.
        final float radius = size / 2f - Math.max(thumbRadius, strokeWidth / 2f);
        final float cx = getPaddingLeft() + width / 2f;
        final float cy = getPaddingTop() + height / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(arcBounds, trackPaint);

        // A value of 25 sweeps 90 degrees and 100 sweeps the full circle.
        final float sweep = 360f * value / MAX_VALUE;
        // At 0 no arc is drawn, but the thumb is still drawn at the top.
        if (sweep > 0) {
            canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);
        }

        // The y axis points down, so -90 degrees is the top. A value of 25 puts the thumb at 0
        // degrees, the rightmost point.
        final double angle = Math.toRadians(-90f + sweep);
        final float thumbX = cx + (float) (radius * Math.cos(angle));
        final float thumbY = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
    }
}
