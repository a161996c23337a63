/*
 * Hosts the first-run tutorial. It fills a ViewPager with the page fragments from TutorialPolicy,
 * drives one action button and a dot indicator, and when the user is done it records that the
 * tutorial was shown and tells the host. Views are bound in onCreateView before init wires the
 * click handler and showTutorials builds the pager, so both depend on that order. When the final
 * page is a TutorialTermsPageFragment, reaching it hides the button and shows a progress bar. The
 * host's sync and user state then decide whether the tutorial ends at once, the data syncs first,
 * or the user must accept the terms on that page.
 */
package com.draroren.minutocarreira.initializer.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CirclePageIndicator;
import com.draroren.content.base.ContextInfo;
import com.draroren.contentsync.SyncManager;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.terms.TermsPreferences;
import com.draroren.minutocarreira.custom.TutorialPolicy;
import com.draroren.minutocarreira.initializer.ui.BaseFragment;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;

import java.util.List;

public class TutorialFragment extends BaseFragment {

    protected TextView action;
    protected TextView actionSkip;
    protected ViewPager tutorialViewPager;
    protected CirclePageIndicator indicator;
    /**
     * Bound to the looper of the thread that builds the fragment; onDestroy clears its queue and
     * drops it.
     */
    private Handler handler = new Handler();

    /**
     * Set in onAttach from the host and cleared in onDetach; skip only calls it while it is
     * non-null.
     */
    private OnFragmentListener onFragmentListener;

    protected TutorialPreferences tutorialPreferences;

    /**
     * Attaches an empty argument bundle, since this fragment reads no arguments.
     */
    public static TutorialFragment newInstance() {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // Views must be bound before init, because init and showTutorials use them at once.
        injectViews(view);
        init();

        return view;
    }

    private void injectViews(View view) {
        tutorialViewPager = view.findViewById(R.id.tutorial_view_pager);
        indicator = view.findViewById(R.id.indicator);
        action = view.findViewById(R.id.action);
        actionSkip = view.findViewById(R.id.action_skip);
    }

    private void init() {
        // Created with each view so that skip can save the shown flag.
        tutorialPreferences = new TutorialPreferences(getActivity());
        // The skip button stays hidden; onPageSelected hides it again on every page change.
        actionSkip.setVisibility(View.GONE);

        // On the last page, when that page is an ordinary one, the button ends the tutorial;
        // otherwise it moves one page forward with animation. For five pages, a tap on index 4
        // calls skip and a tap on index 2 moves to index 3. When the final page is the terms page,
        // onPageSelected hides the button there, so that page's own button finishes the flow.
        action.setOnClickListener((v) -> {
            final List<Fragment> tutorials = TutorialPolicy.getTutorialPages();
            if (tutorialViewPager.getCurrentItem() == tutorialViewPager.getAdapter().getCount() - 1 &&
                    !(tutorials.get((tutorials.size() - 1)) instanceof TutorialTermsPageFragment)) {
                skip();
            } else {
                tutorialViewPager.setCurrentItem((tutorialViewPager.getCurrentItem() + 1), true);
            }
        });

        actionSkip.setOnClickListener((v) -> skip());
        showTutorials();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentListener; any other host makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentListener) {
            onFragmentListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Same check for the Activity overload, so the listener is set whichever attach callback
        // the platform delivers.
        if (context instanceof OnFragmentListener) {
            onFragmentListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that skip does not call into a host it has left.
        onFragmentListener = null;
    }

    protected void showTutorials() {
        action.setText(getString(R.string.tutorial_next));
        actionSkip.setText(getString(R.string.tutorial_skip));

        final List<Fragment> tutorials = TutorialPolicy.getTutorialPages();

        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than the activity.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(tutorials, getChildFragmentManager());

        tutorialViewPager.setAdapter(adapter);
        // Keeps up to ten pages on each side of the current one alive instead of rebuilding them
        // on each swipe.
        tutorialViewPager.setOffscreenPageLimit(10);
        tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index count-1 is the last page; for a list of four that is position 3.
                if (position == tutorialViewPager.getAdapter().getCount() - 1) {
                    action.setText(R.string.tutorial_continue);

                    // On the terms page the button goes away, and the host's state picks the next
                    // step while its progress bar shows.
                    if (tutorials.get((tutorials.size() - 1)) instanceof TutorialTermsPageFragment) {
                        action.setVisibility(View.GONE);

                        ((StartBaseActivity) requireActivity()).showProgressBar();

                        // While the activity reports a first-access sync, nothing more is done
                        // here and the progress bar is left on screen.
                        if (!((StartBaseActivity) requireActivity()).isFirstAccessSyncing()) {
                            if (((StartBaseActivity) requireActivity()).isFoundUser()) {
                                // A found user who has already accepted both documents gets the
                                // current versions stored as accepted and the tutorial ends at
                                // once; otherwise the bar is hidden so the terms page can be used.
                                if (ContextInfo.getInstance().getFlavorManager().getAcceptedTermsOfUse() && ContextInfo.getInstance().getFlavorManager().getAcceptedPrivacyPolicy()) {
                                    TermsPreferences termsPreferences =
                                            new TermsPreferences(requireActivity().getApplicationContext());
                                    termsPreferences.lastTermsAcceptVersion()
                                            .put(ContextInfo.getInstance().getFlavorManager().getTermsOfUseCurrentVersion());
                                    termsPreferences.lastPrivacyPolicyAcceptVersion()
                                            .put(ContextInfo.getInstance().getFlavorManager().getPrivacyPolicyCurrentVersion());
                                    skip();
                                } else {
                                    ((StartBaseActivity) requireActivity()).hideProgressBar();
                                }
                            } else {
                                // Without a found user: a logged-in user with an earlier sync
                                // (last update above zero) only gets the bar hidden, one never
                                // synced triggers syncAndHide, and a user not logged in makes the
                                // activity fetch a token.
                                if (ContextInfo.getInstance().getUserManager().isUserLoggedIn()) {
                                    final SyncManager syncManager = (SyncManager) ContextInfo.getInstance().getSyncManager();
                                    if (syncManager.getLastUpdate() > 0) {
                                        ((StartBaseActivity) requireActivity()).hideProgressBar();
                                    } else {
                                        ((StartBaseActivity) requireActivity()).syncAndHide();
                                    }
                                } else {
                                    ((StartBaseActivity) requireActivity()).getUserToken();
                                }
                            }
                        }
                    }
                } else {
                    // Any other page restores the next label and shows the button again, which
                    // undoes the terms-page hiding when the user swipes back.
                    action.setText(R.string.tutorial_next);
                    action.setVisibility(View.VISIBLE);
                }

                actionSkip.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setViewPager(tutorialViewPager);
        // Unfilled dots use a fixed grey, the current dot uses the flavor's primary colour, and
        // the dots have no outline.
        indicator.setPageColor(Color.parseColor("#c0c0c0"));
        indicator.setFillColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
        indicator.setStrokeWidth(0);
    }

    public ViewPager getTutorialViewPager() {
        return tutorialViewPager;
    }

    /**
     * Marks the tutorial as shown before telling the host, so the flag is saved even when no
     * listener is attached.
     */
    public void skip() {
        tutorialPreferences.hasShow().put(true);
        if (onFragmentListener != null) {
            onFragmentListener.onTutorialFinished();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending callbacks so that nothing posted to this handler runs after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Callback that the host must implement to learn when the tutorial is over.
     */
    public interface OnFragmentListener {
        void onTutorialFinished();
    }

}
