/*
 * Lets the reader search the text of a PDF, lists the hits and reports their count in a collapsing
 * toolbar. onCreate reads an optional earlier query and result list from the intent. It hands the
 * file path, content id, limit and any seeded list to a SearchViewModel, then themes the bars and
 * binds the RecyclerView. A submitted query of at least three trimmed characters goes through
 * doSearch to the view model. The LiveData observer in setupRecycler then decides which of the
 * list, the no-result view and the placeholder is visible. The query is saved across recreation,
 * and finish calls cancel on the view model.
 */
package br.com.draroren.contentpdf.render;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.PDFSearchListAdapter;
import br.com.draroren.contentpdf.model.SearchPDFModel;
import br.com.draroren.contentpdf.view.PDFItemDecoration;
import br.com.draroren.contentpdf.viewmodel.SearchViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.ContextWrapper;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PDFSearchActivity extends AppCompatActivity {

    /**
     * Keys of the intent extras read in onCreate; CONTENT_PREVIOUS_QUERY is also the key under
     * which onSaveInstanceState stores the query.
     */
    public static final String CONTENT_TITLE_EXTRA = "BOOK_TITLE";
    public static final String CONTENT_ID_EXTRA = "CONTENT_ID";
    public static final String CONTENT_FILE_PATH_EXTRA = "CONTENT_FILE_PATH";
    public static final String CONTENT_LIMIT_EXTRA = "CONTENT_LIMIT";
    public static final String CONTENT_PREVIOUS_LIST = "CONTENT_PREVIOUS_LIST";
    public static final String CONTENT_PREVIOUS_QUERY = "CONTENT_PREVIOUS_QUERY";

    protected Toolbar toolbar;
    protected SubtitleCollapsingToolbarLayout collapsingToolbarLayout;
    protected ProgressBar progressBar;
    /**
     * Last searched text; null means no search yet, which opens the search field at once and makes
     * an empty result show the placeholder instead of the no-result view.
     */
    protected String query;
    private SearchViewModel viewModel;
    private RecyclerView recyclerView;
    protected AppBarLayout appBarLayout;
    private View emptyView;
    private View emptyPlaceholderView;
    /**
     * Results to seed into the view model: starts as an empty list, is replaced by the intent's
     * list when present, and is set to null on recreation so setupViewModel skips seeding.
     */
    private List<SearchPDFModel> searchPDFModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the fade animations for the entry transition.
        setStartOverridePendingTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Runs before the savedInstanceState check so that the check can override the intent's
        // query and drop its list.
        injectExtras();
        // Getting the view model here creates it if absent; setupViewModel later receives this
        // same instance, so a non-null file path means it was configured before.
        if(savedInstanceState != null
                && ViewModelProviders.of(this).get(SearchViewModel.class).getFilePath().getValue() != null) {
            // On recreation the retained view model already holds the current results, so the
            // intent's list is not seeded again and the last query is kept. After process death
            // the view model is new, and the intent's query and list are used as on first open.
            query = savedInstanceState.getString(CONTENT_PREVIOUS_QUERY, query);
            searchPDFModelList = null;
        }
        AppUtils.setStatusColor(getWindow(), ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        // initializeViews must run first because every later step uses the fields it fills;
        // setupViewModel must precede setupRecycler, whose layout manager and observer read
        // viewModel.
        initializeViews();
        setupViewModel();
        initializeActionBar();
        initializeAppBar();
        setupViews();
        setupRecycler();
    }

    /**
     * Absent keys leave query null and the list empty. The list is cast unchecked from a
     * Serializable, so the sender must put an ArrayList of SearchPDFModel under
     * CONTENT_PREVIOUS_LIST.
     */
    public void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey(CONTENT_PREVIOUS_QUERY)) {
                query = extras.getString(CONTENT_PREVIOUS_QUERY);
            }
            if(extras.containsKey(CONTENT_PREVIOUS_LIST)) {
                searchPDFModelList = (ArrayList<SearchPDFModel>) extras.getSerializable(CONTENT_PREVIOUS_LIST);
            }
        }
    }

    private void initializeAppBar() {
        appBarLayout.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
    }

    private void initializeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With a query from the intent the title names it and the subtitle reads as searching
        // until the observer replaces it; otherwise a generic title and an empty subtitle are
        // shown.
        if(query != null) {
            collapsingToolbarLayout.setTitle(getString(R.string.pdf_search_subtitle, query));
            collapsingToolbarLayout.setSubtitle(getString(R.string.pdf_searching));
        } else {
            collapsingToolbarLayout.setTitle(getString(R.string.pdf_search_menu));
            collapsingToolbarLayout.setSubtitle("");
        }
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
        // mutate keeps the tint from reaching other users of the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        // The up arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pfd_menu_search, menu);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.search_menu);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.pdf_search_hint_text));
        // Both calls keep the text field expanded rather than shown as a bare search icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Text is trimmed before the check, so " ab " counts as two characters and is
                // rejected with a toast without searching; the search itself also gets the trimmed
                // text.
                if(query.trim().length() < 3) {
                    Toast.makeText(PDFSearchActivity.this, R.string.pdf_min_search_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
                doSearch(query.trim());
                // Collapses the search field once a search has started.
                MenuItemCompat.collapseActionView(searchItem);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The styling reaches SearchView's internal views by their appcompat ids; any exception is
        // printed and swallowed so the menu is still created.
        try {
            EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            searchEditText.setHintTextColor(AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor()));
            ImageUtil.setCursorColor(searchEditText, AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor()));
            ImageView closeSearch = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closeSearch.getDrawable().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            ImageView voiceSearch = searchView.findViewById(androidx.appcompat.R.id.search_voice_btn);
            voiceSearch.getDrawable().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
            searchIcon.setImageDrawable(null);
            Drawable backButton = ContextCompat.getDrawable(this, R.drawable.icone_voltar);
            backButton.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            View plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
            plate.getBackground().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.draroren_tabbar_background), PorterDuff.Mode.SRC_ATOP);
            final int[] attrs = {android.R.attr.actionBarSize};
            final TypedValue typedValue = new TypedValue();
            final TypedArray a = obtainStyledAttributes(typedValue.resourceId, attrs);
            int toolbarHeight = a.getDimensionPixelSize(0, -1);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no earlier query the search field opens at once so the user can type.
        if(query == null) {
            searchItem.expandActionView();
        }

        return true;
    }


    /**
     * Shows only the progress bar and a searching subtitle, then hands the query to the view
     * model; the outcome arrives through the observer in setupRecycler, which hides the progress
     * bar again.
     */
    public void doSearch(String query) {
        this.query = query;
        collapsingToolbarLayout.setTitle(getString(R.string.pdf_search_subtitle, query));
        collapsingToolbarLayout.setSubtitle(getString(R.string.pdf_searching));
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        viewModel.doSearch(query);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every menu item's icon is tinted each time the menu is prepared.
        for(int i = 0 ; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            drawable.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    private void setupViewModel() {
        // Missing extras give a null file path and an id and limit of 0.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        viewModel.setFilePath(
                getIntent().getStringExtra(CONTENT_FILE_PATH_EXTRA)
        );
        viewModel.setContentId(
                getIntent().getIntExtra(CONTENT_ID_EXTRA, 0)
        );
        viewModel.setLimit(
                getIntent().getIntExtra(CONTENT_LIMIT_EXTRA, 0)
        );
        // Null only after recreation, so results already held by the view model are not
        // overwritten; an empty list from a fresh start is still passed on.
        if(searchPDFModelList != null) {
            viewModel.setSearchResults(searchPDFModelList);
        }
    }

    protected void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force height of viewHolder here, this will override layout_height from xml
                int value = viewModel.getThumbnailHeight();
                // A height of zero or less keeps the XML height; returning true accepts every
                // LayoutParams, so the forced height is applied whenever the check runs.
                if(value > 0) {
                    lp.height = value;
                }
                return true;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        PDFSearchListAdapter adapter = new PDFSearchListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PDFItemDecoration( (int)getResources().getDimension(R.dimen.pdf_search_last_margin_bottom)));
        // Each emitted list ends the progress state and picks one of three states: empty with a
        // query shows the no-result view, empty without one shows the placeholder, otherwise the
        // list and a count are shown.
        viewModel.getSearchResults().observe(this, list -> {
            progressBar.setVisibility(View.GONE);
            if(list.isEmpty()) {
                if(query != null) {
                    collapsingToolbarLayout.setSubtitle(getString(R.string.pdf_content_search_no_result));
                    emptyView.setVisibility(View.VISIBLE);
                    emptyPlaceholderView.setVisibility(View.GONE);
                } else {
                    emptyPlaceholderView.setVisibility(View.VISIBLE);
                }
                recyclerView.setVisibility(View.GONE);
            } else {
                // One hit uses a singular subtitle; more, e.g. 12, format the counted string with
                // 12 and also expand the app bar.
                if(list.size() == 1) {
                    ((PDFSearchListAdapter) recyclerView.getAdapter()).refresh(list);
                    collapsingToolbarLayout.setSubtitle(getString(R.string.pdf_content_one_item_found));
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyPlaceholderView.setVisibility(View.GONE);
                } else {
                    ((PDFSearchListAdapter) recyclerView.getAdapter()).refresh(list);
                    collapsingToolbarLayout.setSubtitle(getString(R.string.pdf_content_items_found, list.size()));
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyPlaceholderView.setVisibility(View.GONE);
                    appBarLayout.setExpanded(true, true);
                }
            }
        });
    }

    private void initializeViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (SubtitleCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        progressBar = findViewById(R.id.progress_bar_view);
        recyclerView = findViewById(R.id.search_list_recycler);
        emptyView = findViewById(R.id.search_empty_view);
        emptyPlaceholderView = findViewById(R.id.search_placeholder_view);
    }

    private void setupViews() {
        ImageUtil.setColorFilter(
                progressBar.getIndeterminateDrawable(),
                ContextInfo.getInstance().getFlavorManager().getPrimaryColor()
        );
        progressBar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the query is saved; the results stay in the retained view model, which the check in
        // onCreate relies on.
        outState.putString(CONTENT_PREVIOUS_QUERY, query);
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
        // The home item leads to the same back action as the toolbar's navigation click.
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
