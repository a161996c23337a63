/*
 * Shows one featured item's image as a full-width header, with an optional title and back button
 * drawn over a mask. The constructor stores the title and width and then runs init. init inflates
 * the layout, binds the child views, and sizes the mask and back button from the window's top
 * inset, which it reads in a different way on each API level. setItem picks one item (the tag's
 * index or a random one), fixes the image size from activityWidth and getRatio, and loads the
 * image into the shared target. The target writes every drawable it receives into imageView. A tap
 * on clickHandler, with rapid repeats dropped, opens that same item through FeaturedManager.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.featured;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.Featured;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.util.Random;

public class BannerHeaderListView extends FeaturedBaseRowView {

    /**
     * Minimum gap in milliseconds between two accepted taps, measured as a difference of
     * SystemClock.elapsedRealtime values.
     */
    private static final int MIN_TIME_PREVENT_DOUBLE_CLICK = 500;

    protected ViewGroup root;
    protected ImageView imageView;
    protected ImageView mask;
    protected View clickHandler;
    protected AppCompatTextView name;
    protected View backButton;
    private String title;
    /**
     * Exact pixel width the banner image is forced to; the height is derived from it in setItem.
     */
    private int activityWidth;
    /**
     * elapsedRealtime of the last accepted tap; starting at 0 lets the first tap through once the
     * device has been up more than 500 ms.
     */
    private long lastClickTime = 0;

    public BannerHeaderListView(Context context, int primaryColor, int secondaryColor, int tertiaryColor, int activityWidth, String title) {
        super(context, primaryColor, secondaryColor, tertiaryColor);
        this.title = title;
        this.activityWidth = activityWidth;
        init();
    }

    private void init(){
        // Passing this as the root attaches the layout to this view, so the lookups in injectViews
        // find the inflated children.
        View v = inflate(getContext(), R.layout.layout_banner_header_list, this);
        injectViews(v);
        // Extra pixels added below the status bar and tab area to the mask height, in each API
        // branch.
        int bannerExtraHeight = getResources().getDimensionPixelSize(R.dimen.banner_header_extra_height);
        // Every branch below casts the context to Activity, so this view must be created with an
        // Activity context. From API 28 a display cutout can make the top inset taller, so the
        // larger of the two insets is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = ((Activity)getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if(displayCutout!=null) {
                // Example: system top inset 80, cutout safe inset 100, tab height 56, extra 20
                // gives a mask height of 100+56+20 = 176 and a back button top margin of
                // (100+56)/2 = 78.
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = Math.max(((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop(), ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop()) + tabHeight +bannerExtraHeight;
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = (Math.max(((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop(), ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop()) + tabHeight) / 2;
            }
            else{
                // With no cutout only the system top inset counts; for example inset 72 and tab 56
                // give a top margin of (72+56)/2 = 64.
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight+bannerExtraHeight;
                ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = (((Activity)getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight) / 2;
            }
        }
         else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
             // On API 23 to 27 the mask still includes the inset, but the back button margin is
             // only half the tab height and leaves the inset out.
             int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
             ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop() + tabHeight+bannerExtraHeight;
             ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = tabHeight / 2;
        }
        else{
            // Below API 23 getRootWindowInsets is not available, so the status bar height comes
            // from the platform resource via getStatusBarHeight.
            int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
            ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).height = getStatusBarHeight() + tabHeight+bannerExtraHeight;
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin = tabHeight / 2;
        }
        // Back goes to the host Activity's onBackPressed, which relies on the same Activity cast
        // as above.
        backButton.setOnClickListener(v1 -> {
            ((Activity) getContext()).onBackPressed();
        });
    }

    //Retrieve the status bar height
    public int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimension, because getIdentifier
        // returns 0 when no match is found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void injectViews(View v) {
        root = v.findViewById(R.id.root);
        imageView = v.findViewById(R.id.image);
        mask = v.findViewById(R.id.mask);
        clickHandler = v.findViewById(R.id.click_handler);
        name = v.findViewById(R.id.name);
        backButton = v.findViewById(R.id.back_button);
    }

    @Override
    public void setItem(Featured featured) {
        // The tag, when set, pins which item is shown so a rebound row keeps the same banner;
        // otherwise one is picked at random. An empty item list shows the no-image placeholder.
        int random;
        if (getTag() == null) {
            Random r = new Random();
            // A new Random is made on each call, giving an index in [0, size); with 3 items it is
            // 0, 1 or 2. The index is not written back to the tag, so a later rebind without a tag
            // may show another item.
            random = featured.getFeaturedItemList().isEmpty() ? 0 : r.nextInt(featured.getFeaturedItemList().size());
        }
        else {
            // The tag must be an Integer, or this cast throws. It must also be below the list
            // size, or the get calls below fail.
            random = (int)getTag();
        }

        // Example: activityWidth 1080 times 1.2 gives a height of 1296; the int cast truncates any
        // fraction.
        int height = (int)(activityWidth * getRatio());

        // The minimum, maximum and layout-param sizes are all set to the same numbers, so the
        // image keeps this size whatever drawable it holds.
        imageView.setMinimumHeight(height);
        imageView.setMaxHeight(height);
        imageView.setMinimumWidth(activityWidth);
        imageView.setMaxWidth(activityWidth);

        imageView.getLayoutParams().width = activityWidth;
        imageView.getLayoutParams().height = height;

        // A null or empty title hides both the name and the back button together.
        if (!TextUtils.isEmpty(title)) {
            name.setText(title);
            name.setVisibility(VISIBLE);
            backButton.setVisibility(VISIBLE);
        }
        else {
            name.setVisibility(GONE);
            backButton.setVisibility(GONE);
        }

        // Removing the click listener stops a reused row from still opening an item from its
        // previous binding. The early return skips the image load.
        if (featured.getFeaturedItemList().isEmpty()) {
            imageView.setImageResource(getNoImageDrawable());
            clickHandler.setOnClickListener(null);
            return;
        }

        // The request size matches the view size fixed above. The loading placeholder and the
        // no-image placeholder are passed in along with the shared target.
        ImageLoader.loadImageAsync(getContext(), featured.getFeaturedItemList().get(random).getImageUrl(), activityWidth, height, getDrawable(), getNoImageDrawable(), target);

        // The listener captures featured and random, so a tap opens exactly the item that was
        // loaded.
        clickHandler.setOnClickListener((v) -> {
            // Example: with the last accepted tap at 10,000 ms, a tap at 10,300 is ignored and one
            // at 10,600 is accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < MIN_TIME_PREVENT_DOUBLE_CLICK) {
                return;
            }
            // The time is recorded before opening, so a second tap while the item is still opening
            // is dropped.
            lastClickTime = SystemClock.elapsedRealtime();
            ((FeaturedManager)ContextInfo.getInstance().getFeaturedManager()).openItem(getContext(), featured.getFeaturedItemList().get(random), imageView, mask);
        });
    }

    private int getDrawable() {
        return R.drawable.placeholder_conteudo_generico;
    }

    private int getNoImageDrawable() {
        return R.drawable.placeholder_sem_imagem;
    }

    /**
     * Height divided by width for the banner image.
     */
    private double getRatio() {
        return 1.2;
    }

    /**
     * Instance initializers run before the constructor body, so target exists before setItem can
     * use it. Start, success and failure each just swap the drawable in imageView.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadStart(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void onLoadFail(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    };
}
