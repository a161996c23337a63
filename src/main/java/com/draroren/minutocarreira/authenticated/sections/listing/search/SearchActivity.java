/*
 * Search results screen: the query arrives as an intent extra and is shown as the subtitle of a
 * collapsing toolbar. The query also goes to the SearchListFragment this activity provides as its
 * content. A search field in the options menu hides the content container while it is expanded.
 * Submitting the field trims the text, updates the subtitle and forwards the query to the
 * SearchListFragment found in the container. Entry and exit both use fade animations.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.search;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.listing.AbstractDetailsActivity;

import java.lang.reflect.Field;

public class SearchActivity extends AbstractDetailsActivity {

	protected Toolbar toolbar;
	protected SubtitleCollapsingToolbarLayout collapsingToolbarLayout;
	protected ViewGroup root;
	protected String query;
	/**
	 * Intent extra key under which callers pass the initial search text.
	 */
	public static final String TARGET_QUERY = "query";

	@Override
	public boolean isStartPostponedEnterTransition() {
		return false;
	}

	/**
	 * This screen has no header image, mask or shared-element view, so these three getters return
	 * null.
	 */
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
	protected int getPlaceHolder() {
		return R.drawable.placeholder_conteudo_generico_grande;
	}

	@Override
	public void refreshActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_search_list);
		super.onCreate(savedInstanceState);
		init();
	}


	private void init() {
		injectViews();
	}


	@Override
	protected void injectExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			// A missing extra leaves query null. loadFragment handles that through
			// TextUtils.isEmpty by clearing the subtitle.
			if (extras.containsKey(TARGET_QUERY)) {
				query = extras.getString(TARGET_QUERY);
			}
		}
		super.injectExtras();
	}

	private void injectViews() {
		root = findViewById(R.id.root);
		toolbar = findViewById(R.id.toolbar);
		collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
	}

	@Override
	protected  void loadFragment(){
		Toolbar toolbar = findViewById(R.id.toolbar);
		collapsingToolbarLayout.setTitle(getString(R.string.search_title));

		if (TextUtils.isEmpty(query)) {
			collapsingToolbarLayout.setSubtitle("");
		} else {
			collapsingToolbarLayout.setSubtitle(getString(R.string.search_subtitle, query));
		}

		setSupportActionBar(toolbar);
		// mutate gives this screen its own copy of the drawable state, so the colour filter does
		// not tint other uses of the same icon resource.
		Drawable drawableClose = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
		drawableClose.mutate();
		drawableClose.setColorFilter(ContextCompat.getColor(this, R.color.default_tertiary_color), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(drawableClose);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.default_secondary_color));

		// The close icon behaves like the back button.
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
	}

	@Override
	public Fragment getContentFragment() {
		return SearchListFragment.newInstance(query);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);

		MenuItem menuItem = toolbar.getMenu().findItem(R.id.search_menu);
		menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// While the search field is expanded the results container is hidden; collapsing
				// it shows the container again.
				SearchActivity.this.findViewById(R.id.container).setVisibility(View.INVISIBLE);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				SearchActivity.this.findViewById(R.id.container).setVisibility(View.VISIBLE);
				return true;
			}
		});

		final SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_hint_text));
		// Opens the search field as a full text box instead of a collapsed icon.
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);


		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The empty-state layout may be absent, so it is hidden only when it is found.
				View emptyView = SearchActivity.this.findViewById(R.id.empty_layout);
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
				doSearch(query.trim());
				// Collapsing the action view fires the collapse listener above, which also makes
				// the container visible again.
				MenuItemCompat.collapseActionView(menuItem);
				SearchActivity.this.findViewById(R.id.container).setVisibility(View.VISIBLE);
				// Returning false lets the SearchView carry out its default submit behaviour after
				// this handler.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Text changes are ignored, so a search runs only on submit.
				return false;
			}
		});


		// Styles SearchView's internal children looked up by their appcompat ids. If any lookup
		// fails, the outer catch skips the remaining styling, but the menu is still shown.
		try {

			EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
			searchEditText.setTextColor(navTintColor);
			// Hint and cursor use a darker shade of the navigation tint than the typed text.
			searchEditText.setHintTextColor(AppUtils.getDarkenColor(navTintColor));

			ImageUtil.setCursorColor(searchEditText, AppUtils.getDarkenColor(navTintColor));

			ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
			closeIcon.getDrawable().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
			ImageView voiceIcon = (ImageView) searchView.findViewById(R.id.search_voice_btn);
			voiceIcon.getDrawable().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
			ImageView mag = (ImageView) searchView.findViewById(R.id.search_mag_icon);
			mag.setImageDrawable(null);

			Drawable drawableClose2 = ContextCompat.getDrawable(this, R.drawable.icone_fechar);
			drawableClose2.setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);

			View searchPlate = searchView.findViewById(R.id.search_plate);
			searchPlate.getBackground().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.draroren_tabbar_background), PorterDuff.Mode.SRC_ATOP);

			try {
				// The hint icon is reached through a private field by reflection and given zero
				// bounds so it draws nothing. Its own catch means a failure here still lets the
				// later steps run.
				Field searchCloseIconbutton = SearchView.class.getDeclaredField("mSearchHintIcon");
				searchCloseIconbutton.setAccessible(true);
				Drawable drawable = (Drawable) searchCloseIconbutton.get(searchView);
				drawable.setBounds(0, 0, 0, 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

			int actionBarHeight = -1;
			final int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
			final TypedValue typedValue = new TypedValue();
			final TypedArray a = obtainStyledAttributes(typedValue.resourceId, abSzAttr); // android.R.attr.actionBarSize
			actionBarHeight = a.getDimensionPixelSize(0, actionBarHeight);
			a.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			Drawable drawableSearch = menu.getItem(i).getIcon();
			// Every menu item icon gets the same navigation tint.
			drawableSearch.setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
		}
		return true;
	}

	private boolean isSearching() {
		Fragment searchFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// doSearch forwards a query only when this finds a SearchListFragment in the container.
		return searchFragment != null && searchFragment instanceof SearchListFragment;
	}

	public void doSearch(String query) {
		// Trims again because the method is public and may receive untrimmed text. The subtitle is
		// updated even when no results fragment is present.
		query = query.trim();
		collapsingToolbarLayout.setSubtitle(getString(R.string.search_subtitle, query));

		if (isSearching()) {
			SearchListFragment searchFragment = (SearchListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			searchFragment.doSearch(query);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the exit uses the same fade pair as onCreate.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
