package com.draroren.epublib.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.draroren.epublib.R;
import com.draroren.epublib.ui.fragment.AnnotationFragment;
import com.draroren.epublib.ui.fragment.BookmarkFragment;
import com.draroren.epublib.ui.fragment.ChaptersFragment;

/**
 * Order of TAB_TITLES must match the positions in getItem: chapters, annotations, bookmarks.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private static final int[] TAB_TITLES = new int[]{R.string.tab_chapters_title,R.string.tab_annotation_title, R.string.tab_bookmark_title};

    /**
     * Adapter for the viewpager
     * @param context context
     * @param fragmentManager fragment manager
     */
    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Instantiate the fragment for the given page.
     * Return the fragment associated with a specified position.
     * @param position chapters, bookmark or annotations
     * @return fragment of chapters, bookmark or annotations
     */
    @Override
    public Fragment getItem(int position) {
        // Unknown positions fall back to the chapters page rather than returning null.
        if (position==0)
            return ChaptersFragment.newInstance();
        else if (position==1)
            return AnnotationFragment.newInstance();
        else if (position==2)
            return BookmarkFragment.newInstance();
        else{
            return ChaptersFragment.newInstance();
        }
    }

    /**
     * Return the tab title
     * @param position chapters, bookmark or annotations tab
     * @return the tab title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // getTabTitles is overridable, so subclasses change both titles and page count through it.
        return context.getResources().getString(getTabTitles()[position]);
    }

    /**
     * Return the number of views
     * @return the number of views
     */
    @Override
    public int getCount() {
        // The page count follows the title array, keeping it in step with getPageTitle.
        return getTabTitles().length;
    }

    public int[] getTabTitles() {
        return TAB_TITLES;
    }
}
