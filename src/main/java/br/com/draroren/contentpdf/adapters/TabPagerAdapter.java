package br.com.draroren.contentpdf.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.draroren.contentpdf.render.fragment.AnnotationFragment;
import br.com.draroren.contentpdf.render.fragment.BookmarkFragment;
import br.com.draroren.contentpdf.render.fragment.ChaptersFragment;

/**
 * The PDF reader's tabs. Titles and count come from the EPUB reader's adapter (chapters,
 * annotations, bookmarks); only the pages are the PDF fragments.
 */
public class TabPagerAdapter extends com.draroren.epublib.adapters.TabPagerAdapter {

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    /**
     * Positions must follow the tab titles set by the superclass: 1 is annotations, 2 is bookmarks
     * and everything else is chapters. A page added or moved here would show under the wrong
     * title.
     */
    @Override
    public Fragment getItem(int position) {
        // Unknown positions fall back to the chapters page, as in the EPUB adapter.
        if (position == 1)
            return AnnotationFragment.newInstance();
        else if (position == 2)
            return BookmarkFragment.newInstance();
        return ChaptersFragment.newInstance();
    }
}
