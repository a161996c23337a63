// Stand-in for CarouselView (com.synnapps.carouselview.CarouselView): a swipeable row of pages (a
// ViewPager) whose page views come from its ViewListener, with a CirclePageIndicator at the bottom.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Builds a FrameLayout that holds a ViewPager filled with the ViewListener's views, with a circle
 * indicator at the bottom. Pages change only by swiping here, with no timed auto-play as
 * CarouselView offers.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager viewPager;
    private final CirclePageIndicator indicator;
    private final CarouselAdapter adapter = new CarouselAdapter();
    private int pageCount;
    private ViewListener viewListener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to FrameLayout. None of the carousel's own XML attributes are read
     * here, unlike CarouselView, which takes settings such as its page count from them.
     */
    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new CirclePageIndicator(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Number of pages; set it before the ViewListener. */
    public void setPageCount(int pageCount) {
        this.pageCount = Math.max(0, pageCount);
        if (viewListener != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Makes the pages: setViewForPosition is asked for each page shown. */
    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(null);
        indicator.setViewPager(viewPager);
    }

    public void setStrokeWidth(float strokeWidth) {
        indicator.setStrokeWidth(strokeWidth);
    }

    public void setFillColor(int fillColor) {
        indicator.setFillColor(fillColor);
    }

    public void setPageColor(int pageColor) {
        indicator.setPageColor(pageColor);
    }

    private class CarouselAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewListener == null ? 0 : pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = viewListener.setViewForPosition(position);
            if (page == null) {
                page = new View(container.getContext());
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
