/*
 * Separates the rows of a linear RecyclerView with a divider strip. getItemOffsets reserves a gap
 * after every row except the adapter's last, and onDraw paints the divider into that gap: under
 * each row when vertical, to the right when horizontal. Both steps size the strip with dividerSize
 * and skip the same last row through isLastItem, so the reserved gap and the painted strip always
 * match. setOrientation rejects any orientation other than the two LinearLayoutManager constants.
 */
package com.draroren.epublib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android:listDivider) between the rows of a linear list, below
 * each row for a vertical list (orientation 1, LinearLayoutManager.VERTICAL) or to the right of
 * each column for a horizontal one (0). No divider follows the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute, so the constructor reads its drawable at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private final Drawable divider;
    /**
     * Scratch rectangle that getDecoratedBoundsWithMargins overwrites for each child, so the draw
     * loops allocate no Rect per frame.
     */
    private final Rect bounds = new Rect();
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable themeDivider = a.getDrawable(0);
        // The TypedArray is released as soon as the drawable is read and must not be touched after
        // this.
        a.recycle();
        // A theme without a list divider still gets a thin grey line.
        if (themeDivider == null) {
            themeDivider = new ColorDrawable(0x1F000000);
        }
        divider = themeDivider;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Vertical lists use the drawable's height and horizontal lists its width, because that is the
     * thickness across the gap.
     */
    private int dividerSize() {
        int size = orientation == VERTICAL_LIST ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // Colour drawables have no intrinsic size: one pixel is used.
        return size > 0 ? size : 1;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Without a layout manager no children are laid out, so there is nothing to separate.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left = parent.getPaddingLeft();
        // The divider spans the list's content width, inside its left and right padding.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isLastItem(parent, child)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The decorated bounds include the gap from getItemOffsets, so the strip fills the
            // bottom of it; the translation makes it follow a row while it animates. Example:
            // bounds.bottom 200, translationY 10.4 and size 1 give bottom 210 and top 209.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerSize();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isLastItem(parent, child)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Same as the vertical case on the x axis, so the strip fills the right end of the
            // reserved gap.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - dividerSize();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private static boolean isLastItem(RecyclerView parent, View child) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A child with NO_POSITION, or a list with no adapter, counts as not last and still gets a
        // divider and gap.
        int position = parent.getChildAdapterPosition(child);
        return adapter != null && position != RecyclerView.NO_POSITION && position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isLastItem(parent, view)) {
            // The last row reserves no space, which matches drawing nothing after it.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, dividerSize());
        } else {
            outRect.set(0, 0, dividerSize(), 0);
        }
    }
}
