/*
 * A Material TabLayout with tertiary-colour tab text and a selection indicator narrowed to a fixed
 * width. init turns off full-width indicators and passes the dimen, in dp, to setIndicatorWidth.
 * setIndicatorWidth reaches TabLayout's private indicator strip by reflection and registers a
 * pre-draw listener on it. Before every draw, the listener reads the strip's private indicatorLeft
 * and indicatorRight and moves both inward, so the indicator keeps its centre but spans the
 * requested pixels. Any reflection failure is printed and the stock indicator stays.
 */
package com.draroren.minutocarreira.authenticated.sections.listing;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.draroren.minutocarreira.R;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {
    /**
     * One listener per layout, so setIndicatorWidth can remove and re-add the same instance
     * without stacking duplicates.
     */
    private DefPreDrawListener defPreDrawListener = new DefPreDrawListener();

    public CustomTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setTabIndicatorFullWidth(false);
        // setIndicatorWidth takes dp, so the pixel value from getDimension is converted back to
        // dp.
        setIndicatorWidth(Math.round(getResources().getDimension(R.dimen.tab_indicator_width)
                / Resources.getSystem().getDisplayMetrics().density));
        int actColor = ContextCompat.getColor(getContext(), R.color.default_transparent_tertiary_color);
        int selColor = ContextCompat.getColor(getContext(), R.color.default_tertiary_color);
        // The first colour is for unselected tabs, the second for the selected tab.
        setTabTextColors(actColor, selColor);
    }

    public void setIndicatorWidth(int width) {
        try {
            // TabLayout keeps its indicator strip in the private field 'slidingTabIndicator'
            Field tabStripField= TabLayout.class.getDeclaredField("slidingTabIndicator");
            tabStripField.setAccessible(true);


            LinearLayout tabStrip= (LinearLayout) tabStripField.get(this);

            // Converts the dp width to pixels with the system display metrics.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, Resources.getSystem().getDisplayMetrics());


            // Removing before adding keeps one registration if the width is set again.
            tabStrip.getViewTreeObserver().removeOnPreDrawListener(defPreDrawListener);
            tabStrip.getViewTreeObserver().addOnPreDrawListener(defPreDrawListener);
            defPreDrawListener.setTabStrip(tabStrip, pixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DefPreDrawListener implements ViewTreeObserver.OnPreDrawListener{
        private LinearLayout tabStrip = null;
        /**
         * Width in pixels; a value of 0 or less leaves the indicator untouched.
         */
        private int tabWidth;
        private Field fieldLeft;
        private Field fieldRight;
        /**
         * If a field lookup fails, the fields stay unset, and onPreDraw's catch leaves the
         * indicator as it is.
         */
        public void setTabStrip(LinearLayout tabStrip, int width){
            try {
                this.tabStrip = tabStrip;
                this.tabWidth = width;
                Class tabStripClass = tabStrip.getClass();
                fieldLeft = tabStripClass.getDeclaredField("indicatorLeft");
                fieldLeft.setAccessible(true);
                fieldRight = tabStripClass.getDeclaredField("indicatorRight");
                fieldRight.setAccessible(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // Narrows the indicator to tabWidth, keeping it centered under the tab
        @Override
        public boolean onPreDraw() {
            try {
                if(tabWidth>0) {
                    int left = fieldLeft.getInt(tabStrip);
                    int right = fieldRight.getInt(tabStrip);
                    int tabViewWidth = right - left;
                    int increaseRequired = (tabViewWidth - tabWidth);
                    // For example, left 100, right 300 and tabWidth 48 give a width of 200 and a
                    // difference of 152, so the new bounds are 176 and 224. With an odd difference
                    // such as 151, each side moves 75 and the result is 1 px wider. A tab narrower
                    // than tabWidth gives a negative difference, which widens the indicator.
                    int newLeft = left + (increaseRequired / 2);
                    int newRight = right - (increaseRequired / 2);
                    fieldLeft.setInt(tabStrip, newLeft);
                    fieldRight.setInt(tabStrip, newRight);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Returning true lets the frame draw with the adjusted bounds.
            return true;
        }
    }
}
