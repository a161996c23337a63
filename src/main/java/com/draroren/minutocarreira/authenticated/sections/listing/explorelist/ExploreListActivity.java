/*
 * Hosts the explore listing for one section. The section id arrives as an intent extra, the
 * activity builds an ExploreListFragment for it, and it listens to that fragment's cover
 * visibility to tint the status bar. Opening and finishing both use fade animations, and the
 * activity gives the base class no image, mask or transition view.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.explorelist;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.ColorTransparentUtils;
import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.home.HomeListFragment;
import com.draroren.minutocarreira.custom.TitleUtils;

public class ExploreListActivity extends AbstractDetailsActivity implements HomeListFragment.ICoverVisibility {

    @Override
    protected void loadFragment() {

    }


    /**
     * Key for the section id, used both for the intent extra and for the fragment arguments
     * written by ExploreListFragment.newInstance.
     */
    public static final String TARGET_SECTION_ID = "sectionId";

    protected ViewGroup root;
    /**
     * Stays 0 when the extra is absent.
     */
    private int sectionId;

    public ExploreListActivity() {
    }

    @Override
    protected int getPlaceHolder() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    @Override
    protected ImageView getImageView() {
        return null;
    }

    @Override
    protected ImageView getMaskView() {
        return null;
    }

    @Override
    protected View getTransitionView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout already exists when the base
        // class's onCreate runs.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_explore_list);
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        injectViews();

    }


    @Override
    protected void injectExtras() {
        // The section id is read before super.injectExtras runs.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(TARGET_SECTION_ID)) {
                sectionId = extras.getInt(TARGET_SECTION_ID);
            }
        }
        super.injectExtras();
    }

    private void injectViews() {
        root = (ViewGroup) findViewById(R.id.root);
    }

    @Override
    public Fragment getContentFragment() {
        // The section name is passed only when the section manager knows this id; otherwise the
        // fragment gets just the id, and its name stays null.
        Section section = (Section) ContextInfo.getInstance().getSectionManager().getSection(sectionId);
        ExploreListFragment exploreListFragment;

        if (section != null) {
            exploreListFragment = ExploreListFragment.newInstance(sectionId, section.getName());
        } else {
            exploreListFragment = ExploreListFragment.newInstance(sectionId);
        }

        // Registers this activity so the fragment's cover visibility changes reach
        // onVisibilityChanged.
        exploreListFragment.setCoverVisibilityListener(this);
        return exploreListFragment;

    }

    @Override
    public void refreshActivity() {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Tints every menu item icon with navTintColor after the base class has prepared the menu;
        // returning true keeps the menu shown.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i)
                    .getIcon()
                    .setColorFilter(navTintColor,
                            PorterDuff.Mode.SRC_ATOP);

        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // The fade is applied after super.finish so the exit matches the fade used when the
        // activity opened.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        try {
            // Builds the status bar color from the TitleUtils status bar color, with a
            // transparency given by visibility. Any exception while building or applying it is
            // caught, and the current color is kept.
            int statusbarcolor = Color.parseColor(ColorTransparentUtils.getTransparentColor(TitleUtils.getStatusBarColor(this), visibility));
            getActivity().getWindow().setStatusBarColor(statusbarcolor);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }
}
