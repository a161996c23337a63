/*
 * Hosts a tabbed pager for one book: a ViewPager filled by TabPagerAdapter, or by its fixed layout
 * variant, linked to a TabLayout under a toolbar that shows the book title. onCreate copies the
 * intent extras (title, chapter list, content id and content model list) into a TabLayoutViewModel
 * scoped to this activity. The toolbar title is then set by observing that view model rather than
 * directly from the intent. Views are looked up first, then the view model is filled, then the
 * action bar and pager are set up. Orientation, locale wrapping and fade transitions behave the
 * same way as in the chapter list activity.
 */
package com.draroren.epublib.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.epublib.R;
import com.draroren.epublib.adapters.TabPagerAdapter;
import com.draroren.epublib.adapters.TabPagerFixedLayoutAdapter;
import com.draroren.epublib.viewmodel.TabLayoutViewModel;

import java.util.ArrayList;

public class TabLayoutActivity extends AppCompatActivity {

    /**
     * Boolean extra that picks the pager adapter; when it is absent, the default false selects the
     * plain TabPagerAdapter.
     */
    public static final String FIXED_LAYOUT = "FIXED_LAYOUT";
    public static final String BOOK_TITLE_EXTRA = "BOOK_TITLE";
    public static final String CONTENT_ID_EXTRA = "CONTENT_ID";
    public static final String CONTENT_MODEL_LIST_EXTRA = "CONTENT_MODEL_LIST";
    public static final String CHAPTER_LIST_EXTRA = "CHAPTER_LIST";

    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager viewPager;
    private AppCompatTextView bookName;

    private TabLayoutViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate for the entrance fade to take effect.
        setStartOverridePendingTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_tab_layout);

        if(AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());

        initializeViews();
        // The view model is filled before setupViews creates the adapter, and after
        // initializeViews, because its title observer writes into bookName.
        setupViewModel();
        initializeActionBar();
        setupViews();

        // Only tablets whose reader_menu_should_support_landscape flag is true keep the
        // unspecified orientation; every other device is set back to sensor portrait.
        if(!AppUtils.isTablet(this) || !getResources().getBoolean(R.bool
                .reader_menu_should_support_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }

    private void initializeActionBar() {
        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        Drawable icon = ContextCompat.getDrawable(this,R.drawable.icone_voltar);
        icon.mutate().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bookName.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }

    private void setupViewModel() {
        // ViewModelProviders returns the same instance across configuration changes for this
        // activity, so on recreation these setters run again with the same extras.
        viewModel = ViewModelProviders.of(this).get(TabLayoutViewModel.class);
        viewModel.setBookTitle(getIntent().getStringExtra(BOOK_TITLE_EXTRA));
        // Raw-type casts of Serializable extras; a missing key yields a null list, and an intent
        // with no extras makes getExtras() throw.
        viewModel.setChapterList((ArrayList) getIntent().getExtras().getSerializable(CHAPTER_LIST_EXTRA));
        // Content id defaults to 0 when the extra is absent.
        viewModel.setContentId(getIntent().getIntExtra(CONTENT_ID_EXTRA, 0));
        viewModel.setContentModelList((ArrayList) getIntent().getExtras().getSerializable(CONTENT_MODEL_LIST_EXTRA));

        // The observer is tied to this activity's lifecycle, so the title is written only while
        // the activity is started and the observer is dropped on destroy.
        viewModel.getBookTitle().observe(this, s -> bookName.setText(s));
    }

    private void initializeViews() {
        toolbar = findViewById(R.id.chapter_list_toolbar);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        // This second lookup overwrites the field, so the view with id toolbar, not
        // chapter_list_toolbar, is the one that is styled and installed as the action bar.
        toolbar = findViewById(R.id.toolbar);
        bookName = findViewById(R.id.book_name_text_view);
    }

    private void setupViews() {

        TabPagerAdapter adapter;

        if (getIntent().getBooleanExtra(FIXED_LAYOUT, false)) {
            adapter = new TabPagerFixedLayoutAdapter(this, getSupportFragmentManager());
        } else {
            adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        }

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
        // on the pager first.
        tabs.setupWithViewPager(viewPager);
        tabs.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        tabs.setSelectedTabIndicatorColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        // Selected and unselected text share the tint colour, so only the indicator shows which
        // tab is active.
        tabs.setTabTextColors(ContextInfo.getInstance().getFlavorManager().getNavTintColor(),ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    public void setStartOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    public void setFinishOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade is applied after super.finish() so it covers the exit.
        setFinishOverridePendingTransition();
    }
}
