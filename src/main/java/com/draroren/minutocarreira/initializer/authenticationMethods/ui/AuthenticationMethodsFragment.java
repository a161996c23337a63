/*
 * Login-option screen. It inflates fragment_login_options, sets up a close toolbar, and fills a
 * RecyclerView from the authentication modes manager held by ContextInfo. The list holds every
 * root authentication method, plus one extra element (the whole non-root list) when that list is
 * non-null and non-empty. AuthenticationMethodsRecyclerAdapter turns that element into the row
 * that opens AuthenticationMethodsSubFragment. Method clicks and sublist navigation go to the
 * hosting StartBaseActivity, so the host must be that class and must also implement
 * OnFragmentListener, which onAttach enforces by throwing.
 */
package com.draroren.minutocarreira.initializer.authenticationMethods.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.initializer.authenticationMethods.adapter.AuthenticationMethodsListener;
import com.draroren.minutocarreira.initializer.authenticationMethods.adapter.AuthenticationMethodsRecyclerAdapter;
import com.draroren.minutocarreira.initializer.ui.BaseFragment;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationMethodsFragment extends BaseFragment {

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    private OnFragmentListener onFragmentInteractionListener;

    /**
     * Attaches an empty Bundle; nothing in this class reads it.
     */
    public static AuthenticationMethodsFragment newInstance() {
        AuthenticationMethodsFragment fragment = new AuthenticationMethodsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_options,
                container,
                false);
        // Views must be looked up before init, because init works on toolbar and recyclerView.
        injectViews(view);
        init();
        return view;
    }

    private void injectViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void init() {
        // Changes the background of the whole activity window, not just this fragment's view.
        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);
        initToolbar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView,
                        newState);

                UiUtils.setEdgeColor(recyclerView,
                        ContextCompat.getColor(getContext(),
                                R.color.default_primary_color));
            }
        });
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the container.
        this.recyclerView.setHasFixedSize(true);

        // The fall-down layout animation runs when the list lays out its children.
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(),
                R.anim.layout_animation_fall_down);
        this.recyclerView.setLayoutAnimation(layoutAnimationController);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        // Root methods come first, in the manager's order. Copying into a new ArrayList gives the
        // adapter a mutable List<Object> that can also hold a List element; a null result would
        // make the copy throw NullPointerException.
        List<AuthenticationMethods> rootAuthenticationMethods = ContextInfo.getInstance().getAuthenticationModesManager().getAuthenticationMethods();
        List<Object> datas = new ArrayList<>(rootAuthenticationMethods);
        List<AuthenticationMethods> authenticationMethods = ContextInfo.getInstance().getAuthenticationModesManager().getNonRootAuthenticationMethods();
        // Example: roots [A, B] and non-root [C, D] give [A, B, [C, D]], three rows with the last
        // as the sublist entry. With non-root null or empty the list is just [A, B].
        if (authenticationMethods != null && !authenticationMethods.isEmpty()) {
            datas.add(authenticationMethods);
        }
        // Each callback casts getActivity() to StartBaseActivity at click time, so the host must
        // be that class.
        this.recyclerView.setAdapter(new AuthenticationMethodsRecyclerAdapter(getContext(),
                datas,
                new AuthenticationMethodsListener() {
                    @Override
                    public void onLoginOptionClick(AuthenticationMethods item) {
                        ((StartBaseActivity) getActivity()).onLoginOptionClick(item);
                    }

                    // Opens a new sublist fragment through the host's onChangeLayout.
                    @Override
                    public void onSubListClick() {
                        ((StartBaseActivity) getActivity()).onChangeLayout(AuthenticationMethodsSubFragment.newInstance(), true);
                    }
                }));
        // Hidden for 500 ms, then shown. The no-argument Handler uses the current thread's looper,
        // which is the main thread during onCreateView, so the change runs on the UI thread.
        recyclerView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> recyclerView.setVisibility(View.VISIBLE),
                500);
    }

    private void initToolbar() {
        // mutate() gives this drawable its own state, so the color filter does not affect other
        // users of the same icon resource.
        Drawable iconeFechar = ContextCompat.getDrawable(getContext(),
                R.drawable.icone_fechar);
        iconeFechar.mutate()
                .setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.default_nav_tint_color),
                        PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(iconeFechar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // The close action hides the keyboard first, then runs activityBackPressed 150 ms later
        // from the toolbar's message queue.
        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            toolbar.postDelayed(this::activityBackPressed, 150);
        });
    }

    /**
     * Both onAttach overloads apply the same rule: a host that does not implement
     * OnFragmentListener makes attaching fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * false shows the progress bar, hides the keyboard and locks back navigation in the host; true
     * hides the progress bar and unlocks back. The null checks cover calls made after onDetach.
     */
    protected void setViewsEnabled(boolean enabled) {
        if (enabled) {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
        } else {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.showProgressBar();
            }
            hideKeyboard();
        }
        ((StartBaseActivity) getActivity()).setBackDisabled(!enabled);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached host.
        onFragmentInteractionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Host contract for the progress indicator, called in this class only from setViewsEnabled.
     */
    public interface OnFragmentListener {

        void showProgressBar();

        void hideProgressBar();
    }
}
