/*
 * Shows the epub tutorial as swipeable pages taken from TutorialPolicy, with a dot indicator and
 * one action button. onCreateView inflates the layout, binds the views, then init wires the button
 * listeners and showTutorials sets up the pager, its page listener and the indicator. The action
 * button advances one page at a time and, on the last page, calls skip, which records in
 * EpubTutorialPreferences that the tutorial was shown and then calls onContinue from the base
 * fragment. The skip button stays hidden.
 */
package com.draroren.minutocarreira.authenticated.epubtutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CirclePageIndicator;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.BasePreContentFragment;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.custom.TutorialPolicy;
import com.draroren.minutocarreira.initializer.tutorial.TutorialPagerAdapter;

import java.util.List;

public class EpubTutorialFragment extends BasePreContentFragment {

    protected CirclePageIndicator indicator;
    protected TextView action;
    protected TextView actionSkip;
    protected ViewPager tutorialViewPager;

    protected EpubTutorialPreferences tutorialPreferences;

    private Handler handler = new Handler();

    public static EpubTutorialFragment newInstance() {
        EpubTutorialFragment fragment = new EpubTutorialFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public EpubTutorialFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Must run before init, which reads the bound view fields.
        injectViews(v);

        init();

        // Sets the activity's navigation bar to the default color while this screen is shown.
        requireActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.default_nav_bg_color));

        return v;
    }

    private void injectViews(View v) {
        tutorialViewPager = (ViewPager) v.findViewById(R.id.tutorial_view_pager);
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        action = (TextView) v.findViewById(R.id.action);
        actionSkip = (TextView) v.findViewById(R.id.action_skip);
    }

    private void init() {
        tutorialPreferences = new EpubTutorialPreferences(getActivity());

        // Hidden here and again on every page change in onPageSelected, so the skip listener below
        // is never reachable by a tap.
        actionSkip.setVisibility(View.GONE);
        action.setOnClickListener(view -> {
            // Last-page check: with 3 pages, index 2 equals 3 - 1 and finishes the tutorial;
            // indexes 0 and 1 smooth-scroll to the next page.
            if (tutorialViewPager.getCurrentItem() == tutorialViewPager.getAdapter().getCount() - 1) {
                skip();
            } else {
                tutorialViewPager.setCurrentItem(tutorialViewPager.getCurrentItem() + 1, true);
            }
        });

        actionSkip.setOnClickListener(view -> {
            skip();
        });

        showTutorials();
    }

    protected void showTutorials() {
        action.setText(getString(R.string.tutorial_next));
        actionSkip.setText(getString(R.string.tutorial_skip));

        List<Fragment> fragments = TutorialPolicy.getEpubTutorialPages();

        // The child fragment manager makes the pages owned by this fragment, so they follow its
        // lifecycle.
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(fragments, getChildFragmentManager());

        tutorialViewPager.setAdapter(tutorialPagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so pages are not rebuilt
        // while swiping back and forth.
        tutorialViewPager.setOffscreenPageLimit(10);
        tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the button reads continue; on any other it reads next and is
                // made visible again.
                if (position == tutorialViewPager.getAdapter().getCount() - 1) {
                    action.setText(R.string.tutorial_continue);
                } else {
                    action.setText(R.string.tutorial_next);
                    action.setVisibility(View.VISIBLE);
                }
                actionSkip.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicator.setViewPager(tutorialViewPager);
        // Inactive dots are light grey, the current dot uses the flavor's primary color, and dot
        // outlines are removed.
        indicator.setPageColor(Color.parseColor("#c0c0c0"));
        indicator.setFillColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
        indicator.setStrokeWidth(0f);
    }

    public ViewPager getTutorialViewPager() {
        return tutorialViewPager;
    }

    public void skip() {
        // The shown flag is written before onContinue hands control onward.
        tutorialPreferences.hasShow().put(true);

        onContinue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks on the handler before releasing it.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


}
