/*
 * A seek bar that draws extra bands on top of the standard bar: a buffered-progress band, shaded
 * regions from the thumb onward, and a round separator at an optional progress limit.
 * setBufferProgress and setProgressLimit store values that onDraw scales against totalSize. The
 * thumb position is scaled against getMax(), so the two scales must agree for the bands to line up
 * with the thumb. colorize recolors the paints and redraws.
 */
package com.draroren.contentaudio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.draroren.contentaudio.R;

public class MultipleColorSeekBar extends AppCompatSeekBar {
    private final int BLOCKED_COLOR = Color.parseColor("#80616161");
    public static final int SEPARATOR_COLOR = Color.WHITE;
    public static final int START_COLOR = Color.parseColor("#9d9d9d");
    public static final int END_COLOR = Color.parseColor("#80616161");

    /**
     * -1 means no limit; onDraw treats this, or a limit equal to totalSize, as having no limit.
     */
    private long progressLimit = -1L;
    /**
     * The buffer and the limit are both converted to pixels against this value, not against
     * getMax().
     */
    private long totalSize = 0L;
    private long secondaryProgress;

    private Paint progressPaintInitial = new Paint();
    private Paint progressPaintEnd = new Paint();
    private Paint progressPaintBlocked = new Paint();
    private Paint progressPaintSeparator = new Paint();

    public MultipleColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public MultipleColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MultipleColorSeekBar(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        progressPaintInitial.setColor(START_COLOR);
        progressPaintEnd.setColor(END_COLOR);
        progressPaintSeparator.setColor(SEPARATOR_COLOR);
        progressPaintSeparator.setAntiAlias(true);
        progressPaintBlocked.setColor(BLOCKED_COLOR);
    }

    public void colorize(int startColor, int separatorColor, int thumbColor, int endColor) {
        setProgressTintList(ColorStateList.valueOf(startColor));
        getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        progressPaintInitial.setColor(startColor);

        progressPaintEnd.setColor(endColor);
        progressPaintBlocked.setColor(endColor);
        // setColor also resets alpha from the color, so the alpha values must be set after it. At
        // 220 and 150 out of 255, the buffered band draws more solid than the blocked band.
        progressPaintEnd.setAlpha(220);
        progressPaintBlocked.setAlpha((150));
        progressPaintSeparator.setColor(separatorColor);
        invalidate();
    }

    /**
     * Does not redraw; the new values appear on the next draw.
     */
    public void setProgressLimit(int totalSize, int progressLimit) {
        this.progressLimit = progressLimit;
        this.totalSize = totalSize;
    }

    /**
     * Ignored while indeterminate. The value is clamped to 0..getMax() and triggers a redraw only
     * when it changes.
     */
    public synchronized void setBufferProgress(long secondaryProgress) {
        if (isIndeterminate()) {
            return;
        }
        if (secondaryProgress < 0) {
            secondaryProgress = 0;
        }
        if (secondaryProgress > getMax()) {
            secondaryProgress = getMax();
        }
        if (this.secondaryProgress != secondaryProgress) {
            this.secondaryProgress = secondaryProgress;
            invalidate();
        }
    }

    public synchronized long getBufferProgress() {
        return secondaryProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips the extra drawing when max is 0, where the thumb fraction below would divide by
        // zero.
        if (getMax() == 0) {
            return;
        }

        int mTimeBarWidth = getWidth() - getPaddingLeft();
        final float scalex = (float) mTimeBarWidth / totalSize;
        int seekBarHeight = getHeight();
        int barHeight = (int) getResources().getDimension(R.dimen.seek_bar_height);
        int top = (seekBarHeight - barHeight) / 2;
        // Example: a width of 500 px after left padding, a totalSize of 1,000 and a buffer of 400
        // gives 200 px. progressRight then adds the left padding and subtracts the right padding.
        final long buffered = totalSize == 0 ? 0 : mTimeBarWidth * getBufferProgress() / totalSize;
        long progressRight = buffered + getPaddingLeft() - getPaddingRight();
        int progressWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Despite its name, this is the x pixel of the current progress within the padded width;
        // every shaded band starts here.
        int paddingLeft = (int) (getPaddingLeft() + (progressWidth * ((float) getProgress() / getMax())));

        // With no limit, a single blocked band runs from the progress point to the right end.
        if (progressLimit < 0 || progressLimit == totalSize) {
            canvas.drawRect(paddingLeft, top,
                    mTimeBarWidth + getPaddingLeft() - getPaddingRight(), top + barHeight, progressPaintBlocked);
        } else {
            // The limit sits at scalex × (limit − 1) past the left padding. For example, a width
            // of 500, a totalSize of 10 and a limit of 5 give 50 × 4 = 200 px. The buffered end is
            // clipped to this point, and a circle with radius barHeight + 1 marks it.
            float scalelimit = scalex * (progressLimit - 1);
            progressRight = (long) Math.min(progressRight, getPaddingLeft() + scalelimit);
            canvas.drawRect(paddingLeft, top,
                    getPaddingLeft() + scalelimit, top + barHeight, progressPaintBlocked);
            canvas.drawRect(getPaddingLeft() + scalelimit, top,
                    mTimeBarWidth + getPaddingLeft() - getPaddingRight(), top + barHeight, progressPaintBlocked);
            canvas.drawCircle(getPaddingLeft() + scalelimit, top + barHeight / 2, barHeight + 1, progressPaintSeparator);
        }

        // The buffered band is drawn last, over the blocked band, and only when it reaches past
        // the left padding.
        if (progressRight > getPaddingLeft()) {
            canvas.drawRect(paddingLeft, top,
                    (int) progressRight, top + barHeight, progressPaintEnd);
        }
    }
}
