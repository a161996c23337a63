package com.draroren.minutocarreira.authenticated.baseui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.melrario.contextfeatured.FeaturedManager;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;
import br.com.melrario.contextfeatured.model.values.FEATURED_STATUS;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.content.base.utils.ColorTransparentUtils;
import com.draroren.contentsync.SyncEvent;
import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.DrarorenB2cApplication;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.navigation.values.SECTION_ACTION;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.sections.listing.categories.CategoriesListActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.categories.CategoriesListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.contenttabbed.ContentTabbedListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.explorelist.ExploreListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.favorite.FavoriteListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.featured.FeaturedListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.home.HomeListFragment;
import com.draroren.minutocarreira.authenticated.sections.listing.home.HomePagerAdapter;
import com.draroren.minutocarreira.authenticated.sections.listing.search.SearchActivity;
import com.draroren.minutocarreira.authenticated.sections.listing.shopitemlist.ShopListActivity;
import com.draroren.minutocarreira.authenticated.settings.SettingsFragment;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.TitleUtils;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one bottom-navigation item per root section of the flavor (ordered by the
 * sections' order), each showing the fragment chosen by the section's {@link SECTION_ACTION}.
 * A SEARCH section becomes the toolbar's search action instead of a tab.
 * <p>
 * Extras it honours: {@link #TARGET_SECTION_ACTION} (open the section with that action), and the
 * push / deep-link target forwarded by StartBaseActivity: {@link #TARGET_TYPE_EXTRA} with
 * {@link #TARGET_ID_EXTRA} (open that featured target) and {@link #TARGET_PUSH_ID} (the push is
 * marked as read).
 */
public class MainActivity extends BaseActivity implements OnFragmentShowListener, HomeListFragment.ICoverVisibility {

    public static final String TARGET_SECTION_ACTION = "targetSectionAction";
    /**
     * Same keys as StartBaseActivity, so the extras it forwards are read unchanged.
     */
    public static final String TARGET_ID_EXTRA = StartBaseActivity.TARGET_ID_EXTRA;
    public static final String TARGET_TYPE_EXTRA = StartBaseActivity.TARGET_TYPE_EXTRA;
    public static final String TARGET_PUSH_ID = StartBaseActivity.TARGET_PUSH_ID;

    /**
     * A saved id that is no longer among the navigation sections falls back to the first section.
     */
    private static final String STATE_SECTION_ID = "currentSectionId";
    /**
     * The fragment tag is this prefix plus the section id, e.g. "mainSection_12". It lets
     * showSection recognise the fragment already shown for a section.
     */
    private static final String SECTION_FRAGMENT_TAG = "mainSection_";
    /**
     * BottomNavigationView holds at most five items; further root sections are left out.
     */
    private static final int MAX_NAVIGATION_ITEMS = 5;

    protected Toolbar toolbar;
    protected View appBar;
    protected TabLayout tabs;
    protected ViewPager homePager;
    protected View container;
    protected BottomNavigationView bottomNavigation;

    /**
     * Root sections shown in the bottom navigation, in order; the menu item id is the section id.
     */
    private final List<Section> navigationSections = new ArrayList<>();
    /**
     * The root SEARCH section, when the flavor has one; it drives the toolbar search action.
     */
    private Section searchSection;
    /**
     * -1 means no section shown yet. This value is what onSaveInstanceState stores.
     */
    private int currentSectionId = -1;
    /**
     * Section id whose sub-sections the home pager currently holds, or -1.
     */
    private int homePagerSectionId = -1;
    /**
     * True while the shown fragment draws under a transparent toolbar (home cover); the toolbar
     * then gets more opaque as the cover scrolls away.
     */
    private boolean isCoverMode;
    /**
     * Percent on the 0..100 scale, where 100 is a fully opaque toolbar.
     */
    private int coverVisibility = 100;
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when initCompleted runs.
        setContentView(R.layout.activity_main);
        // Must be stored before super.onCreate, because initCompleted runs from inside it and has
        // no bundle parameter.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initCompleted() {
        injectViews();
        initToolbar();
        initBottomNavigation();
        loadSections();

        Section initial = null;
        if (savedState != null) {
            // savedState is non-null only on recreation.
            initial = findNavigationSection(savedState.getInt(STATE_SECTION_ID, -1));
        }
        if (initial == null && !navigationSections.isEmpty()) {
            initial = navigationSections.get(0);
        }
        if (initial != null) {
            selectSection(initial);
        } else {
            // No section yet (no completed sync): a sync is asked for and the menu is built when
            // it ends.
            ContextInfo.getInstance().getSyncManager().syncAsync();
        }

        // Extras are handled once; a recreated activity has already acted on them.
        if (savedState == null) {
            // Skipped on recreation. The extras were also removed after the first handling.
            handleExtras(getIntent());
            // Terms or privacy policy may have changed since they were last accepted.
            checkSync();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest intent; handleExtras removes the extras from this same
        // object.
        setIntent(intent);
        handleExtras(intent);
    }

    protected void injectViews() {
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.main_app_bar);
        tabs = findViewById(R.id.main_tabs);
        homePager = findViewById(R.id.main_home_pager);
        container = findViewById(R.id.main_container);
        bottomNavigation = findViewById(R.id.main_bottom_navigation);
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbar.setBackgroundColor(navBgColor);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    private void initBottomNavigation() {
        // ColorStateList takes the first state set that matches. The checked set must come before
        // the empty catch-all set, or every item gets the unchecked colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // Selected items take the primary colour; the others a faded tertiary colour.
        int unchecked = getTertiaryColor();
        try {
            // If the transparent colour string cannot be parsed, unselected items keep the opaque
            // tertiary colour.
            unchecked = Color.parseColor(ColorTransparentUtils.getTransparentColor(getTertiaryColor(), 60));
        } catch (Exception ignored) {
        }
        ColorStateList colors = new ColorStateList(states, new int[]{getPrimaryColor(), unchecked});
        bottomNavigation.setItemIconTintList(colors);
        bottomNavigation.setItemTextColor(colors);
        bottomNavigation.setBackgroundColor(navBgColor);

        bottomNavigation.setOnItemSelectedListener(item -> {
            Section section = findNavigationSection(item.getItemId());
            if (section == null) {
                return false;
            }
            showSection(section);
            return true;
        });
        // Tapping the shown section again keeps it as it is.
        bottomNavigation.setOnItemReselectedListener(item -> {
        });
    }

    /**
     * Reads the root sections and rebuilds the bottom menu from them.
     */
    private void loadSections() {
        // Cleared each time because this also runs after every successful sync.
        navigationSections.clear();
        searchSection = null;

        List<Section> rootSections = ContextInfo.getInstance().getSectionManager().getRootSections();
        if (rootSections != null) {
            for (Section section : rootSections) {
                if (section == null) {
                    continue;
                }
                if (SECTION_ACTION.getEnum(section.getAction()) == SECTION_ACTION.SEARCH) {
                    // Only the first SEARCH section is kept. It takes no navigation slot; any
                    // further SEARCH sections are dropped.
                    if (searchSection == null) {
                        searchSection = section;
                    }
                } else if (navigationSections.size() < MAX_NAVIGATION_ITEMS) {
                    // Root sections keep their given order. With seven non-search sections, only
                    // the first five get items and the last two are never shown.
                    navigationSections.add(section);
                }
            }
        }

        Menu menu = bottomNavigation.getMenu();
        menu.clear();
        for (int i = 0; i < navigationSections.size(); i++) {
            Section section = navigationSections.get(i);
            // The item id is the section id, so the listeners map items back through
            // findNavigationSection. The order i keeps the list order.
            menu.add(Menu.NONE, section.getId(), i, section.getName())
                    .setIcon(getSectionIcon(SECTION_ACTION.getEnum(section.getAction())));
            // Badges are rebuilt with the menu; a counter of 0 or less removes the badge.
            updateBadge(section);
        }
        // One item makes no navigation.
        bottomNavigation.setVisibility(navigationSections.size() > 1 ? View.VISIBLE : View.GONE);
        // Makes onPrepareOptionsMenu run again, so the search action follows the new
        // searchSection.
        invalidateOptionsMenu();
    }

    private void updateBadge(Section section) {
        if (section.getBadgeCounter() > 0) {
            BadgeDrawable badge = bottomNavigation.getOrCreateBadge(section.getId());
            badge.setNumber(section.getBadgeCounter());
            badge.setBackgroundColor(getPrimaryColor());
            badge.setVisible(true);
        } else {
            bottomNavigation.removeBadge(section.getId());
        }
    }

    /**
     * Bundled icons by action: the sections' own icon addresses are not loaded into the menu.
     */
    private int getSectionIcon(SECTION_ACTION action) {
        switch (action) {
            case HOME:
            case FEATURED_LIST:
                return R.drawable.ic_section_home;
            case EXPLORE_LIST:
            case CATEGORY_LIST:
                return R.drawable.ic_section_explore;
            case USER_CONTENTS_LIST:
            case RECENT_CONTENT_LIST:
                return R.drawable.ic_section_library;
            case FAVORITE_LIST:
                return R.drawable.ic_section_favorite;
            case SEARCH:
                return R.drawable.ic_section_search;
            case SETTINGS:
                return R.drawable.ic_section_settings;
            default:
                return R.drawable.ic_section_default;
        }
    }

    private Section findNavigationSection(int sectionId) {
        for (Section section : navigationSections) {
            if (section.getId() == sectionId) {
                return section;
            }
        }
        return null;
    }

    private Section findNavigationSection(SECTION_ACTION action) {
        for (Section section : navigationSections) {
            if (SECTION_ACTION.getEnum(section.getAction()) == action) {
                return section;
            }
        }
        return null;
    }

    /**
     * Shows the section and marks its menu item, without going through the item listener.
     */
    public void selectSection(Section section) {
        showSection(section);
        // The item is null when the section is not in the menu; the section is still shown.
        MenuItem item = bottomNavigation.getMenu().findItem(section.getId());
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Opens the root section with this action. SEARCH opens the search screen. Returns false when
     * the flavor has no such section.
     */
    public boolean selectSection(SECTION_ACTION action) {
        // Search opens its screen even when the flavor has no SEARCH section.
        if (action == SECTION_ACTION.SEARCH) {
            openSearch();
            return true;
        }
        Section section = findNavigationSection(action);
        if (section == null) {
            return false;
        }
        selectSection(section);
        return true;
    }

    private void showSection(Section section) {
        // showSection is also reached from sync events and new intents that can arrive after
        // finish.
        if (isFinishing()) {
            return;
        }
        // Set before the home-tabs branch, so back handling and saved state also see a tabbed home
        // as current.
        currentSectionId = section.getId();
        SECTION_ACTION action = SECTION_ACTION.getEnum(section.getAction());
        updateTitle(section, action);

        List<Section> subSections = getSubSections(section);
        // Tabs need the policy flag and at least one sub-section; otherwise home is a single
        // HomeListFragment in the container.
        if (action == SECTION_ACTION.HOME && ApplicationPolicy.shouldShowTabs() && !subSections.isEmpty()) {
            showHomeTabs(section, subSections);
            return;
        }

        tabs.setVisibility(View.GONE);
        homePager.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = SECTION_FRAGMENT_TAG + section.getId();
        Fragment current = fragmentManager.findFragmentById(R.id.main_container);
        Fragment fragment;
        // A fragment restored by the fragment manager for this section is kept as it is.
        if (current != null && tag.equals(current.getTag())) {
            fragment = current;
        } else {
            // commitAllowingStateLoss because this can run after onSaveInstanceState, from a sync
            // event or a new intent. The change may then be lost, but no exception is thrown.
            fragment = getSectionFragment(section, action);
            fragmentManager.beginTransaction()
                    .replace(R.id.main_container, fragment, tag)
                    .commitAllowingStateLoss();
        }
        // Only a HomeListFragment draws under the toolbar.
        setCoverMode(fragment instanceof HomeListFragment);
    }

    /**
     * The fragment for a section, by its action. Unknown actions show the section's featured
     * rows.
     */
    protected Fragment getSectionFragment(Section section, SECTION_ACTION action) {
        switch (action) {
            case HOME:
                return HomeListFragment.newInstance(section.getId());
            case FEATURED_LIST:
                return FeaturedListFragment.newInstance(section.getId());
            case EXPLORE_LIST:
                if (!getSubSections(section).isEmpty()) {
                    return ApplicationPolicy.getExploreFragment(section);
                }
                return ExploreListFragment.newInstance(section.getId(), section.getName());
            case CATEGORY_LIST:
                return CategoriesListFragment.newInstance(section.getId());
            case USER_CONTENTS_LIST:
                return ApplicationPolicy.getContentFragment(section);
            case RECENT_CONTENT_LIST:
                return ContentTabbedListFragment.newInstance(section.getId());
            case FAVORITE_LIST:
                return FavoriteListFragment.newInstance();
            case SETTINGS:
                return SettingsFragment.newInstance();
            default:
                return FeaturedListFragment.newInstance(section.getId());
        }
    }

    @SuppressWarnings("unchecked")
    private List<Section> getSubSections(Section section) {
        List<Section> subSections = section.getSubSections();
        // Null sub-sections become an empty list, so callers can test isEmpty without a null
        // check.
        return subSections == null ? new ArrayList<>() : subSections;
    }

    /**
     * Home with sub-sections: one HomeListFragment page per sub-section, with tabs. The pager is
     * built once per section and only hidden while another section is shown.
     */
    private void showHomeTabs(Section section, List<Section> subSections) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.main_container);
        if (current != null) {
            // Removed rather than hidden, so returning to that section creates its fragment anew.
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
        container.setVisibility(View.GONE);
        homePager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);

        // Rebuilt only for a different home section or a missing adapter. Switching away and back
        // keeps the pages.
        if (homePagerSectionId != section.getId() || homePager.getAdapter() == null) {
            homePagerSectionId = section.getId();
            List<HomeListFragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (Section subSection : subSections) {
                fragments.add(HomeListFragment.newInstance(subSection.getId()));
                titles.add(subSection.getName() == null ? "" : subSection.getName());
            }
            HomePagerAdapter adapter = new HomePagerAdapter(fragmentManager, fragments, titles);
            // Every page stays alive. The limit equals the page count, with a minimum of 1; 3
            // sub-sections give a limit of 3.
            homePager.setOffscreenPageLimit(Math.max(1, fragments.size()));
            homePager.setAdapter(adapter);
            // setupWithViewPager rebuilds the tabs from the adapter titles, so the custom views
            // must be set after it.
            tabs.setupWithViewPager(homePager);
            tabs.setSelectedTabIndicatorColor(getPrimaryColor());
            tabs.setBackgroundColor(navBgColor);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(adapter.getTabView(this, i));
                }
            }
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    adapter.setOnSelectView(MainActivity.this, tabs, tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    adapter.setUnSelectView(MainActivity.this, tabs, tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The tab listener only fires on later changes, so the initially shown tab gets its
            // selected look here.
            adapter.setOnSelectView(this, tabs, homePager.getCurrentItem());
        }
        // The tabbed home always draws under the toolbar.
        setCoverMode(true);
    }

    private void updateTitle(Section section, SECTION_ACTION action) {
        if (action == SECTION_ACTION.HOME) {
            toolbar.setTitle(TitleUtils.getSpannableTitle(this));
        } else {
            toolbar.setTitle(section.getName() == null ? "" : section.getName());
            toolbar.setTitleTextColor(getTertiaryColor());
        }
    }

    /**
     * In cover mode the content starts at the top, under the toolbar; otherwise below it.
     */
    private void setCoverMode(boolean coverMode) {
        isCoverMode = coverMode;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Example: an actionBarSize of 56dp at density 3 gives a top margin of 168 px.
        params.topMargin = coverMode ? 0 : getActionBarHeight();
        container.setLayoutParams(params);
        if (!coverMode) {
            // Reset so a later cover mode starts with an opaque toolbar until the home list
            // reports its scroll.
            coverVisibility = 100;
        }
        applyToolbarAlpha();
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Falls back to the measured toolbar height, which is 0 before the first layout.
        return toolbar.getHeight();
    }

    private void applyToolbarAlpha() {
        // Outside cover mode the toolbar is always fully opaque.
        int percent = isCoverMode ? coverVisibility : 100;
        try {
            int color = Color.parseColor(ColorTransparentUtils.getTransparentColor(navBgColor, percent));
            toolbar.setBackgroundColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation of 4dp only when opaque, e.g. 10 px at density 2.5; a see-through
                // toolbar casts no shadow.
                appBar.setElevation(percent >= 100 ? getResources().getDisplayMetrics().density * 4 : 0);
            }
        } catch (Exception e) {
            // If the colour string cannot be parsed, the toolbar falls back to the opaque flavor
            // colour.
            toolbar.setBackgroundColor(navBgColor);
        }
    }

    /**
     * From the home list: 0 while its cover is fully shown, 100 once it has scrolled away.
     */
    @Override
    public void onVisibilityChanged(int percentual) {
        // Clamped, so 130 becomes 100 and -5 becomes 0.
        coverVisibility = Math.max(0, Math.min(100, percentual));
        // Outside cover mode the value is only stored; it is applied when cover mode returns.
        if (isCoverMode) {
            applyToolbarAlpha();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Also reached for fragments restored after recreation, which lost their listener.
        if (fragment instanceof HomeListFragment) {
            ((HomeListFragment) fragment).setCoverVisibilityListener(this);
        }
    }

    /**
     * Acts on the extras: a section to open, a push to mark as read, a target to open.
     */
    protected void handleExtras(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();

        if (extras.containsKey(TARGET_PUSH_ID)) {
            // Order: mark the push as read, then open the section, then open the target. A target
            // activity opens on top of the selected section.
            markPushAsRead(extras.getString(TARGET_PUSH_ID));
        }

        if (extras.containsKey(TARGET_SECTION_ACTION)) {
            selectSection(SECTION_ACTION.getEnum(extras.getString(TARGET_SECTION_ACTION)));
        }

        if (extras.containsKey(TARGET_TYPE_EXTRA)) {
            Object type = extras.getSerializable(TARGET_TYPE_EXTRA);
            if (type instanceof FEATURED_ACTION_TYPE) {
                // A missing id is passed as 0.
                openTarget((FEATURED_ACTION_TYPE) type, extras.getInt(TARGET_ID_EXTRA, 0));
            }
        }
        // Consumed: a later onNewIntent or re-delivery does not act on them again.
        intent.removeExtra(TARGET_PUSH_ID);
        intent.removeExtra(TARGET_SECTION_ACTION);
        intent.removeExtra(TARGET_TYPE_EXTRA);
        intent.removeExtra(TARGET_ID_EXTRA);
    }

    /**
     * The receiver uses "0" when the message had no push id; such a push is not reported.
     */
    private void markPushAsRead(String pushId) {
        // Also skipped when no user is logged in or the user has no token.
        if (TextUtils.isEmpty(pushId) || "0".equals(pushId)
                || ContextInfo.getInstance().getUserManager().getUser() == null) {
            return;
        }
        String token = ContextInfo.getInstance().getUserManager().getUser().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The result is ignored and errors are only printed; the screen does not wait for it.
        Repository.with().forPush().getPushMarkAsRead(token, pushId)
                .subscribe(userPush -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Opens a push or deep-link target. Library targets switch to the library section; the others
     * open as the featured item with that action and the id as its parameter would.
     */
    protected void openTarget(FEATURED_ACTION_TYPE type, int targetId) {
        switch (type) {
            case NONE:
            case UNKNOWN:
                return;
            case USER_CONTENTS_LIST:
            case USER_CONTENT_LIST:
            case USER_MAGAZINES_LIST:
            case USER_NEWSPAPERS_LIST:
                // Library targets fall back between the two library sections; with neither present
                // nothing opens.
                if (!selectSection(SECTION_ACTION.USER_CONTENTS_LIST)) {
                    selectSection(SECTION_ACTION.RECENT_CONTENT_LIST);
                }
                return;
            case RECENT_CONTENT_LIST:
                if (!selectSection(SECTION_ACTION.RECENT_CONTENT_LIST)) {
                    selectSection(SECTION_ACTION.USER_CONTENTS_LIST);
                }
                return;
            case CONTENT_CATEGORIES_LIST:
            case MAGAZINE_CATEGORIES_LIST: {
                Intent intent = new Intent(this, CategoriesListActivity.class);
                // The target id is handed over as a section id.
                intent.putExtra(CategoriesListActivity.TARGET_SECTION_ID, targetId);
                startActivity(intent);
                return;
            }
            case CATEGORY_LIST:
            case CATEGORY_DETAILS: {
                // The list screen fetches a category's contents by the id in the parameters.
                Intent intent = new Intent(this, ShopListActivity.class);
                intent.putExtra(ShopListActivity.TARGET_FEATURED_ITEM, getTargetItem(type, targetId));
                startActivity(intent);
                return;
            }
            default:
                // A failure to open is only printed; the screen stays as it is.
                try {
                    ((FeaturedManager) ContextInfo.getInstance().getFeaturedManager())
                            .openItem(this, getTargetItem(type, targetId), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private FeaturedItem getTargetItem(FEATURED_ACTION_TYPE type, int targetId) {
        // The id travels as the item's string parameter, e.g. 42 becomes "42".
        return new FeaturedItem(null, null, null, type.getValue(), null, String.valueOf(targetId), 0, FEATURED_STATUS.FULL);
    }

    private void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.main_search);
        if (search != null) {
            // Visible only when a SEARCH section exists; loadSections invalidates the menu when
            // that changes.
            search.setVisible(searchSection != null);
            Drawable icon = search.getIcon();
            if (icon != null) {
                // mutate keeps the tint from spreading to other users of the same drawable.
                icon.mutate().setColorFilter(navTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_search) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from another section returns to the first one before leaving the app.
        if (!navigationSections.isEmpty() && currentSectionId != navigationSections.get(0).getId()) {
            selectSection(navigationSections.get(0));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION_ID, currentSectionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started. A sync that ends while the screen is stopped is not
        // applied until a later sync event.
        DrarorenB2cApplication.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DrarorenB2cApplication.getInstance().getBus().unregister(this);
    }

    /**
     * Sync results may arrive on any thread. A successful sync may have changed the sections, the
     * badges or the terms.
     */
    @Subscribe
    public void onSyncCompleted(SyncEvent event) {
        // Failed or null events change nothing.
        if (event == null || !event.isOk()) {
            return;
        }
        runOnUiThread(() -> {
            // Checked again because the posted block may run after finish.
            if (isFinishing()) {
                return;
            }
            checkSync();
            refreshSections();
        });
    }

    /**
     * Rebuilds the menu; the shown section stays when it still exists, else the first one is shown.
     */
    private void refreshSections() {
        int previous = currentSectionId;
        // Taken before loadSections replaces the list, so a change can be detected.
        String previousSignature = getSectionsSignature();
        loadSections();
        Section section = findNavigationSection(previous);
        if (section == null) {
            if (!navigationSections.isEmpty()) {
                selectSection(navigationSections.get(0));
            }
        } else if (!previousSignature.equals(getSectionsSignature())) {
            // Ids, actions or names changed, so showSection runs again for the title and layout. A
            // fragment with the same tag is kept.
            selectSection(section);
        } else {
            // Nothing changed, so the section is not re-shown. menu.clear dropped the checked
            // state, so the item is re-checked.
            MenuItem item = bottomNavigation.getMenu().findItem(previous);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }

    /**
     * Example: id 3, action HOME, name Home gives "3:HOME:Home;". A null name is appended as
     * "null".
     */
    private String getSectionsSignature() {
        StringBuilder builder = new StringBuilder();
        for (Section section : navigationSections) {
            builder.append(section.getId()).append(':').append(section.getAction()).append(':')
                    .append(section.getName()).append(';');
        }
        return builder.toString();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
