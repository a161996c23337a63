package com.draroren.epublib.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draroren.epublib.R;
import com.draroren.epublib.ui.fragment.BookmarkFragment;
import com.draroren.epublib.ui.fragment.ChaptersFragment;

/**
 * Two-tab variant without annotations; overriding getTabTitles drops the page count to two.
 */
public class TabPagerFixedLayoutAdapter extends TabPagerAdapter {

    private final Context context;
    private static final int[] TAB_TITLES = new int[]{R.string.tab_chapters_title, R.string.tab_bookmark_title};

    public TabPagerFixedLayoutAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
        this.context = context;
    }

    /**
     * Instantiate the fragment for the given page.
     * Return the fragment associated with a specified position.
     *
     * @param position chapters or bookmark
     * @return fragment of chapters or bookmark
     */
    @Override
    public Fragment getItem(int position) {
        // Position 1 is bookmarks here, not annotations as in the parent.
        if (position == 0) return ChaptersFragment.newInstance();
        else if (position == 1) return BookmarkFragment.newInstance();
        else return ChaptersFragment.newInstance();
    }

    @Override
    public int[] getTabTitles() {
        return TAB_TITLES;
    }
}
