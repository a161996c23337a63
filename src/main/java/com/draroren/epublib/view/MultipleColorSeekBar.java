/*
 * Draws a seek bar whose track can be split at a limit. The part past the thumb and up to the
 * limit uses the end paint, the part beyond the limit uses the blocked paint, and a circle marks
 * the limit. setProgressLimit stores the total and the limit, colorize replaces the tint and
 * paints, and onDraw computes every position from width, padding, progress and max. The custom
 * rectangles are drawn between two super.onDraw calls.
 */
package com.draroren.epublib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.draroren.epublib.R;

public class MultipleColorSeekBar extends AppCompatSeekBar {

    private final int START_COLOR = Color.parseColor("#9d9d9d");
    private final int SEPARATOR_COLOR = Color.WHITE;
    private final int END_COLOR = Color.parseColor("#80616161");
    private final int BLOCKED_COLOR = Color.parseColor("#80616161");

    private Paint progressPaintInitial = new Paint();
    private Paint progressPaintEnd = new Paint();
    private Paint progressPaintBlocked = new Paint();
    private Paint progressPaintSeparator = new Paint();

    /**
     * A value of -1 means no limit, and onDraw then draws a single end segment from the thumb to
     * the right edge.
     */
    private int progressLimit = -1;
    private int totalSize = 0;

    private void initialize() {
        progressPaintInitial.setColor(START_COLOR);
        progressPaintEnd.setColor(END_COLOR);
        progressPaintSeparator.setColor(SEPARATOR_COLOR);
        progressPaintSeparator.setAntiAlias(true);
        progressPaintBlocked.setColor(BLOCKED_COLOR);
    }

    public MultipleColorSeekBar(Context context) {
        super(context);
        initialize();
    }

    public MultipleColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MultipleColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * endColor feeds both the end and blocked paints, which differ only by alpha (220 against
     * 150). These colors replace the constants set in initialize.
     */
    public void colorize(@ColorInt int progressColor, @ColorInt int separatorColor, @ColorInt int thumbColor, @ColorInt int endColor) {
        setProgressTintList(ColorStateList.valueOf(progressColor));
        getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        progressPaintInitial.setColor(progressColor);
        progressPaintEnd.setColor(endColor);
        progressPaintBlocked.setColor(endColor);
        progressPaintEnd.setAlpha(220);
        progressPaintBlocked.setAlpha(150);
        progressPaintSeparator.setColor(separatorColor);
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This does not call invalidate, so the new limit appears on the next redraw.
     */
    public void setProgressLimit(final int totalSize, final int progressLimit) {
        this.progressLimit = progressLimit;
        this.totalSize = totalSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawWidth subtracts only the left padding. For example, a width of 300 with 10 padding
        // on each side gives 290.
        final int drawWidth = getWidth() - getPaddingLeft();
        // This centres the bar vertically. For example, a view height of 40 and a bar height of 4
        // give a top of 18.
        final int startStopCenterY = (getHeight() - (int) getResources().getDimension(R.dimen.seek_bar_height)) / 2;
        final int seekbarContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, content width 280, progress 50 and max 100 give 10 + 280*50/100 = 150. A
        // max of 0 gives 0.
        final int progressWidth = getMax() > 0 ? getPaddingLeft() + seekbarContentWidth * getProgress() / getMax() : 0;
        final int progressHeight = (int) getResources().getDimension(R.dimen.seek_bar_height);

        // A limit equal to totalSize means nothing is blocked, so it is drawn as if there were no
        // limit.
        if (progressLimit >= 0 && progressLimit != totalSize) {
            // For example, a limit of 5, a total of 10 and drawWidth 290 give (5-1)*29 = 116 px
            // from the left padding.
            final float limitStart = (progressLimit - 1) * ((float) drawWidth / totalSize);

            canvas.drawRect(progressWidth, startStopCenterY, limitStart + getPaddingLeft(), startStopCenterY + progressHeight, progressPaintEnd);
            canvas.drawRect(limitStart + getPaddingLeft(), startStopCenterY, getPaddingLeft() + drawWidth - getPaddingRight(), startStopCenterY + progressHeight, progressPaintBlocked);

            // Draw ending seekbar separator
            final float startX = limitStart + getPaddingLeft();
            // progressHeight/2 is integer division done before the cast, so a height of 5 gives 2.
            final float startY = startStopCenterY + (float) (progressHeight / 2);
            // The radius is one pixel more than the bar height, so the separator stands out above
            // and below the bar.
            canvas.drawCircle(startX, startY, progressHeight + 1, progressPaintSeparator);
        } else {
            canvas.drawRect(progressWidth, startStopCenterY, getPaddingLeft() + drawWidth - getPaddingRight(), startStopCenterY + progressHeight, progressPaintEnd);
        }

        // This second call paints the stock progress and thumb on top, so the custom rectangles do
        // not hide them.
        super.onDraw(canvas);
    }
}
