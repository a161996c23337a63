/*
 * An image button that tints itself by state and reports a completed tap through
 * PlayerButtonListener. On touch down, a touch listener applies the pressed tint and records the
 * button's bounds, enlarged by a margin. If the finger moves outside those bounds, the tap is
 * cancelled. On release, onActionUp is called only if the tap was not cancelled. setColors and
 * setEnabled restore the normal or disabled tint.
 */
package com.draroren.contentaudio.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.draroren.contentaudio.R;

public class PlayerButton extends AppCompatImageButton {
    /**
     * A margin in raw pixels, not dp, added on each side of the button when testing whether a
     * moving finger has left it.
     */
    private static final int PADDING_TOUCH_VIEW = 26;
    public interface PlayerButtonListener {
        void onActionUp();
    }
    private Context mContext;
    private int mColorDisabled, mColorNormal, mColorPressed;
    private PlayerButtonListener mListener;
    private Rect touchViewRect;

    private Boolean cancelTouchView = false;

    /**
     * Returns false so that each event also reaches the view's own touch handling.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(mColorPressed);
                    // The rect is in parent coordinates, so the move check adds getLeft and getTop
                    // to the event's local x and y.
                    touchViewRect = new Rect(v.getLeft() - PADDING_TOUCH_VIEW, v.getTop() - PADDING_TOUCH_VIEW,
                            v.getRight() + PADDING_TOUCH_VIEW, v.getBottom() + PADDING_TOUCH_VIEW);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the tap is cancelled, moving back inside does not restore it; the flag
                    // resets only on release.
                    if (!cancelTouchView && !touchViewRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        setColorFilter(mColorNormal);
                        cancelTouchView = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!cancelTouchView) {
                        if (mListener != null) {
                            mListener.onActionUp();
                        }
                    } else {
                        cancelTouchView = false;
                    }
                    setColorFilter(mColorNormal);
                    break;
            }
            return false;
        }
    };

    public PlayerButton(Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initButton();
    }

    public PlayerButton(Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initButton();
    }

    private void initButton() {
        setOnTouchListener(touchListener);
        setColors(ContextCompat.getColor(mContext, R.color.audio_seek_button),
                ContextCompat.getColor(mContext, R.color.audio_seek_button_disable),
                ContextCompat.getColor(mContext, R.color.audio_seek_button_pressed));
    }

    /**
     * Applies the normal or disabled tint right away, according to the current enabled state; the
     * pressed color is used only during a touch.
     */
    public void setColors(int colorNormal, int colorDisabled, int colorPressed) {
        mColorNormal = colorNormal;
        mColorDisabled = colorDisabled;
        mColorPressed = colorPressed;
        if (isEnabled()) {
            setColorFilter(mColorNormal);
        } else {
            setColorFilter(mColorDisabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setColorFilter(mColorNormal);
        } else {
            setColorFilter(mColorDisabled);
        }
    }

    public void setPlayerButtonListener(PlayerButtonListener listener) {
        mListener = listener;
    }
}
