/*
 * Supplies the tutorial switch and the ordered fragment lists for two tutorials. Each call builds
 * new fragment instances, so a returned list is never shared between callers.
 */
package com.draroren.minutocarreira.custom;

import androidx.fragment.app.Fragment;

import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPageFragment;
import com.draroren.minutocarreira.initializer.tutorial.TutorialTermsPageFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialPolicy {

    /**
     * Returns a constant with no stored setting consulted.
     */
    public static boolean hasTutorial() {
        return true;
    }

    public static List<Fragment> getTutorialPages() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(TutorialPageFragment.newInstance(R.drawable.tutorial_1));
        pages.add(TutorialPageFragment.newInstance(R.drawable.tutorial_2));
        pages.add(TutorialPageFragment.newInstance(R.drawable.tutorial_3));
        pages.add(TutorialPageFragment.newInstance(R.drawable.tutorial_4));
        // The terms page comes last, after the four image pages.
        pages.add(TutorialTermsPageFragment.newInstance());
        return pages;
    }

    /**
     * Four image pages in numbered order and, unlike the main tutorial, no terms page.
     */
    public static List<Fragment> getEpubTutorialPages() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(TutorialPageFragment.newInstance(R.drawable.epub_tutorial_1));
        pages.add(TutorialPageFragment.newInstance(R.drawable.epub_tutorial_2));
        pages.add(TutorialPageFragment.newInstance(R.drawable.epub_tutorial_3));
        pages.add(TutorialPageFragment.newInstance(R.drawable.epub_tutorial_4));
        return pages;
    }
}
