/*
 * SeekBar that paints custom bars under the standard progress and thumb. setProgressLimit sets a
 * limit given as a step count out of a total; onDraw then splits the track at that step, paints
 * the part before it in the start colour and the rest in the end colour, and marks the split with
 * a circle. The secondary progress is filled over this, clipped at the split. colorize changes the
 * paints that onDraw uses later.
 */
package com.draroren.contentvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class MultipleColorSeekBar extends AppCompatSeekBar {

  public static final int START_COLOR = Color.parseColor("#9d9d9d");
  public static final int END_COLOR = Color.parseColor("#80616161");
  public static final int SEPARATOR_COLOR = Color.WHITE;

  /**
   * -1 turns the split off; onDraw uses it only when it is at least 0 and not equal to totalSize.
   */
  private int progressLimit = -1;
  private int totalSize = 0;
  private Paint progressPaintInitial = new Paint();
  private Paint progressPaintEnd = new Paint();
  private Paint progressPaintSeparator = new Paint();
  private Paint progressPaintFull = new Paint();
  private Rect progressRectFull = new Rect();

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

  private void initialize() {
    progressPaintInitial.setColor(START_COLOR);
    progressPaintEnd.setColor(END_COLOR);
    progressPaintSeparator.setColor(SEPARATOR_COLOR);
    progressPaintSeparator.setAntiAlias(true);
    progressPaintFull.setColor(START_COLOR);
  }

  public void colorize(int progressColor, int separatorColor, int thumbColor , int startColor) {
    getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
    getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
    progressPaintInitial.setColor(startColor);
    progressPaintEnd.setColor(progressColor);
    // The alpha is set after setColor because setColor also sets the alpha from the colour, so the
    // faded end bar uses the progress colour at alpha 80.
    progressPaintEnd.setAlpha(80);
    progressPaintFull.setColor(progressColor);
    progressPaintSeparator.setColor(separatorColor);
    // The stored paints are used only in onDraw, so a redraw is asked for here.
    invalidate();
  }

  /**
   * Stores the values only and does not call invalidate, so the split first shows on the next
   * draw.
   */
  public void setProgressLimit(int totalSize, int progressLimit) {
    this.progressLimit = progressLimit;
    this.totalSize = totalSize;
  }

  @Override
  protected void onDraw(Canvas c) {
    int availableWidth = getWidth() - getPaddingLeft();
    int h = getHeight();
    int heightProgress = (int) getResources().getDimension(R.dimen.seek_bar_height);
    int top = (h - heightProgress) / 2;
    // Secondary progress is taken as a percent of the width, with integer math. Example: width
    // 1000 and left padding 20 give availableWidth 980; secondary progress 50 gives 490.
    int progressWidth = availableWidth * getSecondaryProgress() / 100;
    // With right padding 20 this stays 490; it is the right edge of the filled bar before any
    // clipping by the limit.
    float progressWidthLimited = progressWidth + getPaddingLeft() - getPaddingRight();

    if (progressLimit >= 0 && progressLimit != totalSize) {
      // Puts the split at the start of step progressLimit. Example: totalSize 10 and progressLimit
      // 4 give 98 * 3 = 294 pixels.
      float progressWidthInitial = (availableWidth / (float) totalSize) * (progressLimit - 1);
      // Keeps the fill from passing the split: min(490, 20 + 294) = 314.
      progressWidthLimited = Math.min(progressWidthLimited, getPaddingLeft() + progressWidthInitial);
      c.drawRect(getPaddingLeft(), top, getPaddingLeft() + progressWidthInitial,
          top + heightProgress, progressPaintInitial);
      c.drawRect(getPaddingLeft() + progressWidthInitial, top,
          availableWidth + getPaddingLeft() - getPaddingRight(), top + heightProgress, progressPaintEnd);
      // The radius is one pixel more than the bar height, so the marker stands out above and below
      // the bar.
      c.drawCircle(getPaddingLeft() + progressWidthInitial, top + (heightProgress / 2),
          heightProgress+1, progressPaintSeparator);
    }

    // Only draws when the fill ends to the right of the left padding, so zero progress paints
    // nothing.
    if (progressWidthLimited > getPaddingLeft()) {
      progressRectFull.set( getPaddingLeft(), top, (int) progressWidthLimited ,
          top + heightProgress);
      c.drawRect(progressRectFull, progressPaintFull);
    }

    // Called last so the standard progress drawable and thumb are drawn over the custom bars.
    super.onDraw(c);
  }
}
