/*
 * Hosts a content list screen. It reads a section id, a title and a task id list from the
 * launching intent, builds a ContentListDetailsFragment from them, and styles a toolbar whose
 * tinted close icon acts as back. It opens and finishes with a fade. It also holds the task
 * currently running, which the fragment checks on each refresh to decide whether the screen should
 * close.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.contentlistdetails;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.model.ContentTask;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;

import java.util.ArrayList;

/**
 * A activity representing a content details, using a {@link ContentListDetailsFragment} to represent the content
 */
public class ContentListDetailsActivity extends AbstractDetailsActivity {

    /**
     * Constants
     */
    public static final String TARGET_SECTION_ID = "sectionId";
    public static final String TARGET_TYPE = "type";
    public static final String TARGET_TITLE = "title";
    /**
     * Key for an ArrayList<Integer> of task ids; the same key carries the list into the fragment's
     * arguments, so both sides must keep the exact string.
     */
    public static final String TARGET_CONTENT_TASK_ID_LIST = "contentTaskIdList";

    /**
     * Model
     */
    protected int sectionId;
    /**
     * Filled in injectExtras; sectionId stays 0 and the others stay null when the intent lacks
     * them.
     */
    protected String title;
    protected ArrayList<Integer> contentTaskIdList;

    /**
     * Task being run from this list, set through setRunningContent; while it is non-null, a
     * refresh whose results no longer contain it closes the screen.
     */
    private ContentTask runningContent;

    /**
     * View objects
     */
    protected ViewGroup root;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Fade transition when opening
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The layout is set before super.onCreate and before init, so the findViewById calls in
        // injectViews and loadFragment can resolve root and toolbar.
        setContentView(R.layout.activity_content_details_list);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Init method
     */
    private void init() {
        injectViews();
    }

    /**
     * Method to inject the views
     */
    private void injectViews() {
        root = findViewById(R.id.root);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    protected void injectExtras() {
        // Each key is read only when present, so a missing extra leaves the field as it was; with
        // no extras at all, every field keeps its default.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey(TARGET_SECTION_ID)) {
                sectionId = arguments.getInt(TARGET_SECTION_ID);
            }

            if (arguments.containsKey(TARGET_TITLE)) {
                title = arguments.getString(TARGET_TITLE);
            }
            if (arguments.containsKey(TARGET_CONTENT_TASK_ID_LIST)) {
                contentTaskIdList = arguments.getIntegerArrayList(TARGET_CONTENT_TASK_ID_LIST);
            }
        }
        super.injectExtras();
    }

    @Override
    protected void loadFragment() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        // mutate() gives this drawable its own state, so the color filter below does not tint
        // other uses of the same close icon resource.
        Drawable closeButton = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
        closeButton.mutate();
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(closeButton);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));

        // The close icon behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void refreshActivity() {
        //Empty method
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public Fragment getContentFragment() {
        // Uses the values stored by injectExtras; if the intent carried no list, the fragment
        // receives null.
        return ContentListDetailsFragment.newInstance(sectionId, title, contentTaskIdList);
    }

    @Override
    protected View getTransitionView() {
        return null;
    }

    @Override
    public boolean isStartPostponedEnterTransition() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs after the base class has prepared the menu, tinting every item icon with the
        // inherited nav tint color; returning true keeps the menu shown.
        int menuLength = menu.size();
        for (int i = 0; i < menuLength; i++) {
            menu.getItem(i).getIcon().setColorFilter(this.navTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    public ContentTask getRunningContent() {
        return runningContent;
    }

    public void setRunningContent(ContentTask runningContent) {
        this.runningContent = runningContent;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
