/*
 * Shows a subscription screen for a single in-app item: the trial item if there is one, otherwise
 * the first active item from the "google" store. onCreateView looks up the views, sets up the
 * toolbar and link handlers, fills the screen in init and then tracks a SUBSCRIPTION_SCREEN event.
 * The trial preference and the item's trial period choose between trial and non-trial wording. The
 * item is listed in a one-entry recycler, and its image loads only once layout gives it enough
 * height. The restore button hands control to the host's onLoginButtonPressed.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.paymentwall.InAppItemRecyclerAdapter;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import java.util.ArrayList;
import java.util.List;

public class LoginTrialFragment extends BaseFragment {

    /**
     * Puts every placeholder drawable it receives, whether loading starts, completes or fails,
     * into inAppImage. It only works after injectViews has set that field.
     */
    private DrarorenB2cTarget targetImage = new DrarorenB2cTarget() {

        @Override
        protected void onLoad(Drawable placeholder) {

            inAppImage.setImageDrawable(placeholder);
        }

        @Override
        protected void onLoadStart(Drawable placeholder) {

            inAppImage.setImageDrawable(placeholder);

        }

        @Override
        protected void onLoadFail(Drawable placeholder) {

            inAppImage.setImageDrawable(placeholder);
        }
    };

    protected Toolbar toolbar;
    private OnFragmentListener onFragmentInteractionListener;

    /**
     * Chosen in init. If none is found there, init calls onBackPressed and fills nothing else.
     */
    private InAppItem inAppItem;

    private TextView inAppCancelMsg;
    private ImageView inAppImage;
    private TextView inAppMsgTitle;
    private TextView inAppMsgDescription;
    private RecyclerView recyclerView;
    private AppCompatTextView termsTextView;
    private AppCompatTextView privacyPolicyTextView;

    private Button restoreButton;
    private TextView titleTextView;


    /**
     * Contract the host activity must implement, or onAttach throws a RuntimeException.
     */
    public interface OnFragmentListener {

        void onLoginButtonPressed();


    }

    public static LoginTrialFragment newInstance() {
        LoginTrialFragment fragment = new LoginTrialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // injectViews must run first, because the toolbar, button and init steps use the injected
        // fields without null checks.
        View view = inflater.inflate(getLayoutResource(), container, false);
        injectViews(view);
        initToolbar();
        initButtonHandler();
        init();
        // Tracked after init returns, so the event is recorded even when init found no item and
        // called onBackPressed.
        ContextInfo.getInstance().getEventsManager().trackEvent("SUBSCRIPTION_SCREEN");
        return view;
    }

    protected void injectViews(View view) {

        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        restoreButton = view.findViewById(R.id.restore_btn);
        inAppCancelMsg = (TextView) view.findViewById(R.id.msg_disclaimer_text_view);
        toolbar = view.findViewById(R.id.toolbar);
        inAppImage = view.findViewById(R.id.image);
        privacyPolicyTextView = view.findViewById(R.id.privacy_policy);
        termsTextView = view.findViewById(R.id.terms);

        recyclerView = view.findViewById(R.id.recycler_view);

        inAppMsgTitle = (TextView) view.findViewById(R.id.name);
        inAppMsgDescription = (TextView) view.findViewById(R.id.msg_text_view);

    }

    private void initToolbar() {

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        icon.mutate();
        icon.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.default_nav_tint_color),
                PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(icon);
        toolbar.setTitle("");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);

        toolbar.setNavigationOnClickListener(view -> {
            hideKeyboard();
            // hideKeyboard runs at once, and activityBackPressed is posted on the toolbar 150 ms
            // later.
            toolbar.postDelayed(this::activityBackPressed, 150);
        });
    }

    public void onLoginButtonPressed() {

        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onLoginButtonPressed();
        }
    }

    private void initButtonHandler() {

        privacyPolicyTextView.setOnClickListener(view -> {
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("EXTRA_TITLE", getString(R.string.settings_item_privacy));
            // The flavor's privacy-policy address with "?app=android" appended.
            webIntent.putExtra("EXTRA_URL",
                    ContextInfo.getInstance().getFlavorManager().getPrivacyPolicy() + "?app=android");
            startActivity(webIntent);
        });

        termsTextView.setOnClickListener(view -> {
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("EXTRA_TITLE", getString(R.string.settings_item_use_terms));
            webIntent.putExtra("EXTRA_URL",
                    ContextInfo.getInstance().getFlavorManager().getTermsOfUse() + "?app=android");
            startActivity(webIntent);
        });

        // Restore reuses the host's login path.
        restoreButton.setOnClickListener(view -> onLoginButtonPressed());

    }

    protected void init() {

        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);

        UiUtils.setCustomButtonShape(restoreButton,
                ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner));

        // Same choice as LoginFragment: the trial item, or else the first active item whose store
        // is "google" ignoring case.
        inAppItem = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();

        if (inAppItem == null) {
            for (InAppItem item : ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
                if (item.getStore().toLowerCase().equals("google")) {
                    inAppItem = item;
                    break;
                }
            }
        }

        // Without an item nothing below can be filled, so the method stops after onBackPressed.
        if (inAppItem == null) {
            onBackPressed();
            return;
        }

        // The title and cancel text set here are replaced by the preference check further down.
        titleTextView.setText(getString(R.string.login_trial_enabled_title, inAppItem.getTrialPeriod()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Reapplies the primary color to the edge effect on every scroll state change.
                UiUtils.setEdgeColor(recyclerView,
                        ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new InAppItemRecyclerAdapter(
                getContext(),
                ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                ContextInfo.getInstance().getFlavorManager().getSecondaryColor(),
                ContextInfo.getInstance().getFlavorManager().getTertiaryColor()));

        // The adapter always receives a one-element list.
        List<InAppItem> inAppList = new ArrayList<>();
        inAppList.add(inAppItem);

        ((InAppItemRecyclerAdapter) recyclerView.getAdapter()).refresh(inAppList);

        // Evita hide/show da imagem com o layout ainda nao ajustado
        inAppImage.post(() -> {
            // Posting runs this after layout, so getHeight is the measured height in pixels. For
            // example, 80 hides the image, while 240 loads additionalImage into targetImage with
            // the generic-content placeholder and the no-image drawable.
            if (inAppImage.getHeight() < 100) {
                inAppImage.setVisibility(View.GONE);
            } else {
                ImageLoader.loadImageAsync(getContext(), inAppItem.getAdditionalImage(),
                        R.drawable.placeholder_conteudo_generico,
                        R.drawable.placeholder_sem_imagem, targetImage);
            }
        });

        inAppCancelMsg.setText(getString(R.string.login_trial_enabled_cancel, inAppItem.getTrialPeriod()));

        // Trial wording needs the preference on and a positive period. Otherwise the disabled
        // title and cancel strings, which take no period, are used.
        if (new AppPreferences(getContext()).isTrialEnabled().get() && inAppItem != null && inAppItem.getTrialPeriod() > 0) {
            titleTextView.setText(getContext().getString(R.string.login_trial_enabled_title, inAppItem.getTrialPeriod()));
            inAppCancelMsg.setText(getContext().getString(R.string.login_trial_enabled_cancel, inAppItem.getTrialPeriod()));
        } else {
            titleTextView.setText(getContext().getString(R.string.login_trial_disabled_title));
            inAppCancelMsg.setText(getContext().getString(R.string.login_trial_disabled_cancel));
        }

        inAppMsgTitle.setText(inAppItem.getName());
        if (!TextUtils.isEmpty(inAppItem.getDesc())) {
            // The regex matches a literal backslash followed by n, so a description holding those
            // two characters between "a" and "b" becomes two lines. A null or empty description
            // hides the view.
            inAppMsgDescription.setText(inAppItem.getDesc().replaceAll("\\\\n", "\n"));
        } else {
            inAppMsgDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Only the Activity overload is overridden here; a host without OnFragmentListener gets a
     * RuntimeException.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Dropping the reference makes onLoginButtonPressed do nothing after detach.
        onFragmentInteractionListener = null;
    }

    /**
     * An overriding layout must contain every id used in injectViews, since all of those views are
     * used without null checks.
     */
    protected int getLayoutResource() {

        return R.layout.fragment_login_trial;
    }

}
