/*
 * Shows a book's content in tabs under a themed toolbar carrying the book's name. onCreate fills
 * the view fields and passes the intent's file path, title and content id to a TabLayoutViewModel.
 * It also asks that view model to fetch chapter images up to the intent's limit, then themes the
 * toolbar and binds a TabPagerAdapter to the ViewPager and TabLayout. The displayed name comes
 * from the view model's title LiveData, not straight from the intent. finish calls cancel on the
 * view model.
 */
package br.com.draroren.contentpdf.render;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.TabPagerAdapter;
import br.com.draroren.contentpdf.viewmodel.TabLayoutViewModel;

import com.google.android.material.tabs.TabLayout;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;

public class TabLayoutActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by setupViewModel; absent strings give null and absent ints give 0.
     */
    public static final String CONTENT_TITLE_EXTRA = "BOOK_TITLE";
    public static final String CONTENT_ID_EXTRA = "CONTENT_ID";
    public static final String CONTENT_FILE_PATH_EXTRA = "CONTENT_FILE_PATH";
    public static final String CONTENT_LIMIT_EXTRA = "CONTENT_LIMIT";

    private TabLayout tabs;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayoutViewModel viewModel;
    private AppCompatTextView bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStartOverridePendingTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        // initializeViews must come first because the later steps use its fields; setupViewModel
        // runs before setupViews, so the view model is configured before the pager adapter is
        // created.
        initializeViews();
        setupViewModel();
        initializeActionBar();
        setupViews();
    }

    private void initializeActionBar() {
        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        drawable.mutate();
        drawable.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        // getSupportActionBar is only non-null after this call, so the two lines below depend on
        // this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the book name is shown in its own text view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bookName.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }

    private void setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(TabLayoutViewModel.class);
        viewModel.setFilePath(
                getIntent().getStringExtra(CONTENT_FILE_PATH_EXTRA)
        );
        viewModel.setTitle(getIntent().getStringExtra(CONTENT_TITLE_EXTRA));
        viewModel.setContentId(
                getIntent().getIntExtra(CONTENT_ID_EXTRA, 0)
        );
        // The limit extra defaults to 0 when absent.
        viewModel.fetchChapterImages(
                getIntent().getIntExtra(CONTENT_LIMIT_EXTRA, 0)
        );
        // The text view follows the view model's title, so it is filled from LiveData rather than
        // straight from the intent.
        viewModel.getTitle().observe(this, title -> bookName.setText(title));

    }

    private void initializeViews() {
        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bookName = (AppCompatTextView) findViewById(R.id.book_name_text_view);
    }

    private void setupViews() {
        TabPagerAdapter tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabs.setupWithViewPager(viewPager);
        tabs.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        tabs.setSelectedTabIndicatorColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
        // Normal and selected tabs share one colour, so only the indicator marks the current tab.
        tabs.setTabTextColors(ContextInfo.getInstance().getFlavorManager().getNavTintColor(),ContextInfo.getInstance().getFlavorManager().getNavTintColor());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen locale so resources resolve in that language.
        super.attachBaseContext(ContextWrapper.wrap(newBase, ContextInfo.getInstance().getAppLocale().getLocale()));
    }

    public void setStartOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    public void setFinishOverridePendingTransition() {
        overridePendingTransition(com.draroren.content.base.R.anim.fade_in, com.draroren.content.base.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The home item leads to the same back action as the system back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish, and cancel is called on the view model
        // whenever the activity finishes.
        super.finish();
        setFinishOverridePendingTransition();
        viewModel.cancel();
    }
}
