/*
 * Shows every featured item as a page of a CarouselView, with an optional title, back button and
 * two masks. init sizes the mask and the back button margin from the window's top inset in the
 * same way per API level, and casts the context to Activity, so an Activity context is required.
 * setItem installs a ViewListener that builds a new BannerItemView for each page, binds its item,
 * and adds a click handler with rapid repeats dropped, plus a touch highlight. It then sets title
 * visibility and the carousel's page count, listener and indicator colours. The lastClickTime
 * field is shared by all pages of the row.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.Featured;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;
import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;

public class BannerListView extends FeaturedBaseRowView {

    /**
     * Minimum gap in milliseconds between accepted taps on any page.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    protected ViewGroup root;
    protected CarouselView carouselView;
    protected View backButton;
    protected AppCompatTextView name;
    protected View mask;
    protected View nameMask;
    /**
     * elapsedRealtime of the last accepted tap. It is shared across pages, so taps on two
     * different pages within 500 ms open only the first.
     */
    private long lastClickTime = 0;

    private String title;

    public BannerListView(Context context, int primaryColor, int secondaryColor, int tertiaryColor, String title) {
        super(context, primaryColor, secondaryColor, tertiaryColor);
        this.title = title;
        init();
    }

    private void init(){
        View v = inflate(getContext(), R.layout.layout_banner_list, this);
        injectViews(v);

        int bannerExtraHeight = getResources().getDimensionPixelSize(R.dimen.banner_header_extra_height);
        // From API 28 the larger of the system top inset and the cutout safe inset is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = ((Activity)getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if(displayCutout!=null) {
                // Example: inset 80, safe inset 100, tab 56, extra 20 gives a mask height of 176
                // and a back button top margin of 78.
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = Math.max(((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop(), ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop()) + tabHeight + bannerExtraHeight;
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = (Math.max(((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop(), ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop()) + tabHeight) / 2;
            }
            else{
                // With no cutout only the system top inset counts, for both the mask and the
                // margin.
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight+bannerExtraHeight;
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = (((Activity)getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight) / 2;
            }
        }
         else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
             // On API 23 to 27 the back button margin leaves out the inset and uses half the tab
             // height only.
             int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
             ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight+bannerExtraHeight;
             ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = tabHeight / 2;
        }
        else{
            // Below API 23 the inset is read from the platform status bar dimension instead.
            int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
            ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = getStatusBarHeight() + tabHeight+bannerExtraHeight;
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = tabHeight / 2;
        }

        // The context must be the Activity, for the same cast as in the sizing code.
        backButton.setOnClickListener(v1 -> {
            ((Activity) getContext()).onBackPressed();
        });
    }

    //Retrieve the status bar height
    public int getStatusBarHeight() {
        // Returns 0 when the platform dimension is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void injectViews(View v) {
        root = v.findViewById(R.id.root);
        carouselView = v.findViewById(R.id.carousel_view);
        backButton = v.findViewById(R.id.back_button);
        name = v.findViewById(R.id.name);
        mask = v.findViewById(R.id.mask);
        nameMask = v.findViewById(R.id.name_mask);
    }

    @Override
    public void setItem(Featured featured) {
        // Called by the carousel with a page position. Each call builds a new page view and copies
        // this row's three colours into it.
        ViewListener viewListener = position -> {

            BannerItemView view = new BannerItemView(getContext());
            view.setPrimaryColor(getPrimaryColor());
            view.setSecondaryColor(getSecondaryColor());
            view.setTertiaryColor(getTertiaryColor());

            // A position past the end of the list gets a blank page with no image, click handler
            // or highlight.
            if(position < featured.getFeaturedItemList().size()){

                view.setItem(featured.getFeaturedItemList().get(position));

                // Example: with the last accepted tap at 5,000 ms, a tap at 5,400 is ignored and
                // one at 5,600 opens the page's item, which is handed over with its image and mask
                // views.
                view.setOnClickListener((v) -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    ((FeaturedManager)ContextInfo.getInstance().getFeaturedManager()).openItem(getContext(), featured.getFeaturedItemList().get(position), view.findViewById(R.id.image), view.findViewById(R.id.mask));
                });

                // The overlay shows on press and hides on release or cancel; other actions, such
                // as a move, leave it unchanged. Returning false lets the click listener still
                // receive the tap.
                view.setOnTouchListener((View v, MotionEvent event) -> {
                    switch ( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            view.setSelected(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setSelected(false);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setSelected(false);
                            break;
                    }
                    return false;
                });
            }
            return view;
        };

        // A non-empty title shows the name, back button and both masks; a null or empty title
        // hides all four.
        if (!TextUtils.isEmpty(title)) {
            name.setText(title);
            name.setVisibility(VISIBLE);
            backButton.setVisibility(VISIBLE);
            mask.setVisibility(VISIBLE);
            nameMask.setVisibility(VISIBLE);
        }
        else {
            name.setVisibility(GONE);
            backButton.setVisibility(GONE);
            mask.setVisibility(GONE);
            nameMask.setVisibility(GONE);
        }

        // One carousel page per featured item; an empty list gives zero pages.
        carouselView.setPageCount(featured.getFeaturedItemList().size());
        carouselView.setViewListener(viewListener);
        // The indicator has no stroke, the current page is filled in the primary colour, and the
        // other pages are opaque white (0xFFFFFFFF is ARGB).
        carouselView.setStrokeWidth(0);
        carouselView.setFillColor(getPrimaryColor());
        carouselView.setPageColor(0xFFFFFFFF);
    }
}
