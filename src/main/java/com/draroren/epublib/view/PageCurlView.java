package com.draroren.epublib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Page-turn overlay laid over the reader's page. It ignores touches that reach it directly; the
 * page view hands it a gesture once the gesture is a horizontal swipe (CustomWebView). While the
 * finger moves, a snapshot of the page is drawn following it over a paper-coloured background
 * with a shadow at the turning edge; on release the turn completes (past a sixth of the width) or
 * springs back, and the listener is told to show the next or previous page.
 */
public class PageCurlView extends View {

    private static final long ANIMATION_DURATION = 250;
    private static final int SHADOW_WIDTH_DP = 24;

    public interface PageCurlListener {
        boolean canCurlNext();

        boolean canCurlPrevious();

        void onCurlNext();

        void onCurlPrevious();
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint();
    private PageCurlListener listener;
    private View pageView;
    private Bitmap pageBitmap;
    private int paperColor = Color.WHITE;
    private boolean isCurling;
    private boolean isAnimating;
    private float startX;
    private float offset;
    private ValueAnimator animator;

    public PageCurlView(Context context) {
        super(context);
        initialize();
    }

    public PageCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PageCurlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Without this, a View with no background may skip onDraw, and the turning page would
        // never appear.
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
    }

    public void setPageCurlListener(PageCurlListener listener) {
        this.listener = listener;
    }

    /**
     * The view whose content is turned; it is captured when a turn starts.
     */
    public void setPageView(View pageView) {
        this.pageView = pageView;
    }

    /**
     * Colour shown under the page while it turns (the reader mode's background).
     */
    public void setPaperColor(int paperColor) {
        this.paperColor = paperColor;
    }

    public boolean isCurling() {
        // An animating turn still counts as busy, even after the finger has lifted.
        return isCurling || isAnimating;
    }

    /**
     * Touches aimed at this overlay fall through to the page below it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false keeps normal dispatch from delivering touches here. Only direct calls to
        // onTouchEvent reach the turn logic.
        return false;
    }

    /**
     * Receives the swipe handed over by the page view. The first event seen may be a move, since
     * the hand-over happens only once the finger has travelled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are swallowed while a turn animates. A zero width would make the threshold and
        // the shadow fade meaningless.
        if (isAnimating || getWidth() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!isCurling) {
                    // Whichever of down or move arrives first starts the turn. That event's x
                    // becomes the origin, so the offset starts at 0.
                    startCurl(event.getX());
                }
                offset = event.getX() - startX;
                // A turn is only drawn towards a page that exists.
                if ((offset < 0 && (listener == null || !listener.canCurlNext()))
                        || (offset > 0 && (listener == null || !listener.canCurlPrevious()))) {
                    // A blocked direction keeps the page still and draws no shadow.
                    offset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!isCurling) {
                    return true;
                }
                // The raw offset is used here; finishCurl checks again whether each direction is
                // allowed.
                offset = event.getX() - startX;
                finishCurl();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isCurling) {
                    // A cancelled gesture always springs back without telling the listener.
                    animateTo(0, null);
                }
                return true;
            default:
                return true;
        }
    }

    private void startCurl(float x) {
        isCurling = true;
        startX = x;
        offset = 0;
        pageBitmap = capturePage();
    }

    private Bitmap capturePage() {
        if (pageView == null || pageView.getWidth() == 0 || pageView.getHeight() == 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Paper is painted first so that transparent parts of the page show the reader
            // background.
            canvas.drawColor(paperColor);
            pageView.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | RuntimeException e) {
            // Without a snapshot the turn still works; only the paper and shadow are drawn.
            return null;
        }
    }

    private void finishCurl() {
        // A turn commits past a sixth of the width. For example, 1080 px wide gives 180 px.
        final float threshold = getWidth() / 6f;
        if (offset < -threshold && listener != null && listener.canCurlNext()) {
            // The page slides fully off the left edge. The listener runs before reset clears the
            // overlay.
            animateTo(-getWidth(), () -> listener.onCurlNext());
        } else if (offset > threshold && listener != null && listener.canCurlPrevious()) {
            animateTo(getWidth(), () -> listener.onCurlPrevious());
        } else {
            animateTo(0, null);
        }
    }

    private void animateTo(float target, final Runnable onEnd) {
        if (animator != null) {
            animator.cancel();
        }
        isAnimating = true;
        // The animation starts from the current offset, so the page does not jump.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
                reset();
            }
        });
        animator.start();
    }

    private void reset() {
        isCurling = false;
        isAnimating = false;
        offset = 0;
        if (pageBitmap != null) {
            // The field is nulled so that onDraw never draws a recycled bitmap.
            pageBitmap.recycle();
            pageBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When idle, nothing is drawn and the overlay stays transparent.
        if (!isCurling && !isAnimating) {
            return;
        }
        canvas.drawColor(paperColor);
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, offset, 0, bitmapPaint);
        }

        // Shadow cast by the turning edge of the page.
        float shadowWidth = SHADOW_WIDTH_DP * getResources().getDisplayMetrics().density;
        // The edge is the page's trailing side. With a width of 1080, an offset of -300 gives 780,
        // and an offset of 300 gives 300.
        float edge = offset < 0 ? getWidth() + offset : offset;
        // The shadow fades as the page travels. Half the width gives a factor of 0.5 and an alpha
        // of 55.
        float alphaFactor = 1f - Math.min(1f, Math.abs(offset) / getWidth());
        int shadowColor = Color.argb((int) (110 * alphaFactor), 0, 0, 0);
        if (offset < 0) {
            // Dark at the edge, the shadow fades to transparent over the uncovered paper to the
            // right.
            shadowPaint.setShader(new LinearGradient(edge, 0, edge + shadowWidth, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(edge, 0, edge + shadowWidth, getHeight(), shadowPaint);
        } else if (offset > 0) {
            // Same fade, running leftward from the edge.
            shadowPaint.setShader(new LinearGradient(edge, 0, edge - shadowWidth, 0, shadowColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(edge - shadowWidth, 0, edge, getHeight(), shadowPaint);
        }
    }
}
