/*
 * Supplies a ViewPager with a fixed list of HomeListFragment pages and their titles, which are
 * read from two lists that share the same positions. It returns the stored fragment instances as
 * they are, and destroyItem does nothing, so pages are not torn down. It also builds each tab's
 * custom view from the uppercased title and sets the tab text colour when a tab is selected or
 * unselected.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.draroren.minutocarreira.R;

import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {


	private final List<HomeListFragment> fragments;
	/**
	 * getCount uses the fragment list's size, so this list needs at least that many titles or
	 * getPageTitle and getTabView throw for the later positions.
	 */
	private final List<String> fragmentTitle;


	public HomePagerAdapter(FragmentManager fragmentManager, List<HomeListFragment> fragments, List<String> titles) {
		super(fragmentManager);
		this.fragments = fragments;
		this.fragmentTitle = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance held in the list instead of creating a new one for each request.
		return fragments.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are kept alive; nothing is destroyed here.
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentTitle.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public View getTabView(Context context, int position) {
		// Inflated with no parent, so the tab layout supplies the layout parameters later. The
		// result must be set as the tab's custom view, because the selection methods read
		// R.id.name from it.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_home_tab, null);
		TextView name = v.findViewById(R.id.name);
		name.setText(fragmentTitle.get(position).toUpperCase());
		return v;
	}

	public void setOnSelectView(Context context, TabLayout tabLayout, int position) {
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		if (tab != null) {
			// A tab without a custom view would throw on the next line.
			View tabView = tab.getCustomView();
			TextView name = tabView.findViewById(R.id.name);
			name.setTextColor(ContextCompat.getColor(context, R.color.default_tertiary_color));
		}
	}

	public void setUnSelectView(Context context, TabLayout tabLayout, int position) {
		TabLayout.Tab tab = tabLayout.getTabAt(position);
		if (tab != null) {
			View tabView = tab.getCustomView();
			TextView name = tabView.findViewById(R.id.name);
			name.setTextColor(ContextCompat.getColor(context, R.color.default_tertiary_color));

		}

	}


}
