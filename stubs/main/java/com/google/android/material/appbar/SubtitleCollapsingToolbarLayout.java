// Stand-in for SubtitleCollapsingToolbarLayout (com.google.android.material.appbar, an add-on to
// material's CollapsingToolbarLayout): a collapsing toolbar layout that shows a subtitle line under
// its expanded title. The title is drawn by CollapsingToolbarLayout; the subtitle is drawn here, at
// the expanded title's start margin under the title, fading out as the bar collapses.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private final TextPaint subtitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int baseExpandedMarginBottom;
    private CharSequence subtitle;
    private float collapseFraction;
    private AppBarLayout appBarLayout;

    private final AppBarLayout.OnOffsetChangedListener offsetListener = (appBar, verticalOffset) -> {
        int range = getHeight() - ViewCompat.getMinimumHeight(this);
        float fraction = range > 0 ? Math.min(1f, Math.abs(verticalOffset) / (float) range) : 0f;
        if (fraction != collapseFraction) {
            collapseFraction = fraction;
            invalidate();
        }
    };

    public SubtitleCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseExpandedMarginBottom = getExpandedTitleMarginBottom();
        // Size and colour are fixed here. The library takes them from the layout's subtitle text
        // appearance attributes.
        subtitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAlpha(0xCC);
        setWillNotDraw(false);
    }

    /** Shows text (none when empty) under the expanded title; the title moves up to make room. */
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        int lineHeight = TextUtils.isEmpty(subtitle) ? 0 : (int) Math.ceil(subtitlePaint.getFontSpacing());
        setExpandedTitleMarginBottom(baseExpandedMarginBottom + lineHeight);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            appBarLayout = (AppBarLayout) parent;
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            appBarLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Here the subtitle only fades out. In the library it collapses into the toolbar along
        // with the title.
        if (TextUtils.isEmpty(subtitle) || !isTitleEnabled() || collapseFraction >= 1f) {
            return;
        }
        int start = getExpandedTitleMarginStart();
        int end = getExpandedTitleMarginEnd();
        float available = getWidth() - start - end;
        if (available <= 0) {
            return;
        }
        CharSequence text = TextUtils.ellipsize(subtitle, subtitlePaint, available, TextUtils.TruncateAt.END);
        float baseline = getHeight() - baseExpandedMarginBottom - subtitlePaint.descent();
        int alpha = subtitlePaint.getAlpha();
        subtitlePaint.setAlpha((int) (alpha * (1f - collapseFraction)));
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float x = rtl ? getWidth() - start - subtitlePaint.measureText(text, 0, text.length()) : start;
        canvas.drawText(text, 0, text.length(), x, baseline, subtitlePaint);
        subtitlePaint.setAlpha(alpha);
    }
}
