/*
 * Second-level login-option screen. It inflates fragment_login_options_sub_list, sets up the same
 * close toolbar as the first screen, and lists the non-root authentication methods from the
 * manager in ContextInfo through AuthenticationMethodsSubRecyclerAdapter. A method click is
 * forwarded to the hosting StartBaseActivity's onLoginOptionClick. The host must be a
 * StartBaseActivity that implements OnFragmentListener. The keyboard is hidden on pause, and the
 * listener is dropped on detach.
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
import com.draroren.minutocarreira.initializer.authenticationMethods.adapter.AuthenticationMethodsSubRecyclerAdapter;
import com.draroren.minutocarreira.initializer.ui.BaseFragment;
import com.draroren.minutocarreira.initializer.ui.StartBaseActivity;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.List;

public class AuthenticationMethodsSubFragment extends BaseFragment {

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    private OnFragmentListener onFragmentInteractionListener;

    /**
     * Attaches an empty Bundle; this class never reads arguments.
     */
    public static AuthenticationMethodsSubFragment newInstance() {
        AuthenticationMethodsSubFragment fragment = new AuthenticationMethodsSubFragment();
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
        View view = inflater.inflate(R.layout.fragment_login_options_sub_list,
                container,
                false);
        // Lookup comes first because init uses toolbar and recyclerView.
        injectViews(view);
        init();
        return view;
    }

    private void injectViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void init() {
        // Sets the activity window background again, since this screen replaces the first one in
        // the same window.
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
        // The container's size does not depend on adapter contents, so RecyclerView can skip
        // relayout of the container.
        this.recyclerView.setHasFixedSize(true);

        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(),
                R.anim.layout_animation_fall_down);
        this.recyclerView.setLayoutAnimation(layoutAnimationController);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        // The returned list goes to the adapter as is, so the adapter's refresh would modify that
        // same object. It must be non-null, because getItemCount calls size on it.
        List<AuthenticationMethods> authenticationMethods = ContextInfo.getInstance().getAuthenticationModesManager().getNonRootAuthenticationMethods();
        // The click callback casts getActivity() to StartBaseActivity each time, so the host must
        // be that class.
        this.recyclerView.setAdapter(new AuthenticationMethodsSubRecyclerAdapter(getContext(),
                authenticationMethods,
                new AuthenticationMethodsListener() {
                    @Override
                    public void onLoginOptionClick(AuthenticationMethods item) {
                        ((StartBaseActivity) getActivity()).onLoginOptionClick(item);
                    }

                    // Left empty because AuthenticationMethodsSubRecyclerAdapter never calls
                    // onSubListClick.
                    @Override
                    public void onSubListClick() {

                    }
                }));
        // The list stays invisible for 500 ms; the Handler posts to the looper of the thread
        // running onCreateView.
        recyclerView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> recyclerView.setVisibility(View.VISIBLE),
                500);
    }

    private void initToolbar() {
        // The icon is mutated before tinting, so other uses of the same drawable keep their own
        // color.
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
        // The back action waits 150 ms after hiding the keyboard before calling
        // activityBackPressed.
        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            toolbar.postDelayed(this::activityBackPressed, 150);
        });
    }

    /**
     * Hosts that do not implement OnFragmentListener cause a RuntimeException on attach.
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
     * Disabling shows progress, hides the keyboard and locks back navigation; enabling reverses
     * the progress and the lock. The null checks cover calls made after onDetach.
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
        // Cleared so no reference to the detached host remains.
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
     * Progress-bar contract the host must implement, used here only by setViewsEnabled.
     */
    public interface OnFragmentListener {

        void showProgressBar();

        void hideProgressBar();
    }
}
