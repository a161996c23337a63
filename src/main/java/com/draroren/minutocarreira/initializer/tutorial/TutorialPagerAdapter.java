/*
 * Feeds a fixed list of tutorial fragments to a ViewPager by position, using the state-saving
 * pager adapter.
 */
package com.draroren.minutocarreira.initializer.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> tutorials;

    public TutorialPagerAdapter(List<Fragment> tutorials, FragmentManager fm) {
        super(fm);
        this.tutorials = tutorials;
    }

    @Override
    public int getCount() {
        return tutorials.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the prebuilt instance held in the list instead of creating one.
        return tutorials.get(i);
    }

}
