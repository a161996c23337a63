/*
 * Shows the detail screen for one shop item, chosen by a content id and a type string, and lets
 * the user start, add, remove, share or subscribe to it. The views are bound first, then init
 * wires the listeners and starts a fetch. The fetched ContentShop and the user's own copy, looked
 * up locally by the same id, together set the labels and which buttons are visible. The host must
 * be both a BaseActivity and a ShopDetailsActivity, since colors, loading overlays and cover
 * images are reached through those casts. onResume compares the access plan type saved at onCreate
 * or onPause to decide between a full init and a label refresh.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.shopdetails;

import android.accounts.NetworkErrorException;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.interfaces.OnFragmentShowListener;
import com.draroren.content.base.model.Content;
import com.draroren.content.base.model.ContentGroup;
import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextinapp.InAppManager;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.values.ACCESS_TYPE;
import com.draroren.minutocarreira.AppPreferences;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;
import com.draroren.minutocarreira.authenticated.brand.BrandManager;
import com.draroren.minutocarreira.authenticated.paymentwall.PaymentWallActivity;
import com.draroren.minutocarreira.authenticated.repository.Repository;
import com.draroren.minutocarreira.authenticated.shop.CONTENT_ACTION_TYPE;
import com.draroren.minutocarreira.authenticated.shop.ContentShop;
import com.draroren.minutocarreira.custom.ApplicationPolicy;
import com.draroren.minutocarreira.custom.CONTENT_ITEM_SCALE;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.initializer.inapp.InAppModel;
import com.draroren.minutocarreira.initializer.sync.SyncModel;
import com.draroren.minutocarreira.utils.ContentUtils;
import com.draroren.minutocarreira.utils.CustomTypefaceSpan;
import com.draroren.minutocarreira.utils.ImageLoader;
import com.draroren.minutocarreira.utils.UiUtils;
import com.draroren.minutocarreira.utils.DrarorenB2cTarget;

import rx.Observable;
import rx.functions.Action1;

/**
 * Content details
 */
public class ShopDetailsFragment extends Fragment {

    /**
     * Argument keys; newInstance writes all three into the arguments Bundle and injectExtras reads
     * them back.
     */
    public static final String TARGET_CONTENT_ID = "contentId";
    public static final String TARGET_TRANSITION_NAME = "transitionName";
    public static final String TARGET_CONTENT_TYPE = "contentType";
    /**
     * Request code for the payment wall started from the send button; onActivityResult matches it,
     * and RESULT_OK there sets autoOpen and reruns init.
     */
    public static final int OFFER_SUBSCRIPTION_ACTIVITY_TAG = 59283;

    /**
     * Number of lines shown while the description is collapsed; the description click listener
     * also treats getMaxLines equal to this value as meaning "collapsed".
     */
    private static final int DESCRIPTION_MAX_LINES = 4;

    private OnFragmentShowListener onFragmentShowListener;
    /**
     * Derived in init from contentType; it supplies the loading placeholder, the type icon and the
     * vertical ratio used to size the thumbnail, so it must be set before onSubscribe runs.
     */
    CONTENT_ITEM_SCALE contentItemScale;

    private String contentType;

    protected int contentId;
    protected String transitionName;
    protected TextView name;
    protected TextView partners;
    protected TextView description;
    protected AppCompatButton send;
    protected AppCompatButton trialButton;
    protected ImageView imageViewThumb;
    protected View container;
    protected SwipeRefreshLayout refresh;
    protected View seeMoreAbout;
    protected View shareLayout;
    protected View addLayout;
    protected View removeLayout;

    protected View sizeLayout;
    protected AppCompatTextView sizeTitleTextView;
    protected AppCompatTextView sizeSubTitleTextView;

    /**
     * Bound to the looper of the thread that constructs the fragment; onRefreshListener posts the
     * spinner start through it instead of setting it directly.
     */
    private Handler handler = new Handler();

    protected View relatedItemsLayout;
    protected RecyclerView relatedItemsRecyclerView;
    protected TextView relatedItemsTitle;

    /**
     * Last shop record delivered to onSubscribe, null until the first successful fetch; the send,
     * see-more, thumbnail, add, remove and share listeners all read it.
     */
    private ContentShop contentShop;
    /**
     * Access plan type snapshot taken in onCreate and onPause; onResume compares it with the
     * current type.
     */
    private ACCESS_TYPE lastUserAccessType;
    /**
     * The user's own copy of this item, looked up by task id in loadUserContent; non-null switches
     * send to "continue" and shows remove instead of add.
     */
    private Content userContent;

    protected ImageView typeImage;

    protected Button tryAgain;
    protected RelativeLayout networkError;

    /**
     * One-shot flag set after a successful subscription result; the next onSubscribe clears it and
     * clicks send so the item opens without another tap.
     */
    private boolean autoOpen;

    /**
     * contentType is put after setArguments, but it goes into the same Bundle object that was
     * attached, so injectExtras still finds it.
     */
    public static ShopDetailsFragment newInstance(int contentId, String transitionName, String contentType) {
        ShopDetailsFragment fragment = new ShopDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(TARGET_CONTENT_ID, contentId);
        args.putString(TARGET_TRANSITION_NAME, transitionName);
        fragment.setArguments(args);
        args.putString(TARGET_CONTENT_TYPE, contentType);
        return fragment;
    }

    public ShopDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The access type read below needs the current user to be a User with an access plan; the
        // cast requires that.
        super.onCreate(savedInstanceState);
        lastUserAccessType = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A changed plan type reruns init, which rebuilds listeners and the trial button and
        // fetches again; an unchanged one only redoes the local lookup and labels. On first show
        // both types match, so loadUserContent runs, and with contentShop still null only the
        // owned-content labels can change.
        if (lastUserAccessType != ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType()) {
            init();
        } else {
            loadUserContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the type here means a plan change made while another screen is in front is seen
        // by the next onResume.
        lastUserAccessType = ((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_details, container, false);
        // Order matters: injectExtras must fill contentType and contentId, and injectViews must
        // bind every view, before init reads them.
        injectExtras();
        injectViews(rootView);
        init();
        return rootView;
    }

    /**
     * Keys that are absent leave the fields at their defaults, 0 for contentId and null for the
     * strings.
     */
    protected void injectExtras() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TARGET_CONTENT_ID)) {
                contentId = args.getInt(TARGET_CONTENT_ID);
            }
            if (args.containsKey(TARGET_TRANSITION_NAME)) {
                transitionName = args.getString(TARGET_TRANSITION_NAME);
            }
            if (args.containsKey(TARGET_CONTENT_TYPE)) {
                contentType = args.getString(TARGET_CONTENT_TYPE);
            }
        }
    }

    private void injectViews(View rootView) {
        refresh = rootView.findViewById(R.id.refresh);
        send = rootView.findViewById(R.id.send_button);
        trialButton = rootView.findViewById(R.id.trial_btn);
        typeImage = rootView.findViewById(R.id.type_image);
        imageViewThumb = rootView.findViewById(R.id.image_view_thumb);
        relatedItemsTitle = rootView.findViewById(R.id.related_items_title);
        name = rootView.findViewById(R.id.name);
        partners = rootView.findViewById(R.id.partners);
        description = rootView.findViewById(R.id.description);
        networkError = rootView.findViewById(R.id.network_error);
        tryAgain = rootView.findViewById(R.id.try_again);
        this.container = rootView.findViewById(R.id.container);
        relatedItemsRecyclerView = rootView.findViewById(R.id.related_items_recycler);
        relatedItemsLayout = rootView.findViewById(R.id.related_items_layout);
        seeMoreAbout = rootView.findViewById(R.id.see_more_text_view);
        shareLayout = rootView.findViewById(R.id.share_layout);
        addLayout = rootView.findViewById(R.id.add_layout);
        removeLayout = rootView.findViewById(R.id.remove_layout);
        sizeLayout = rootView.findViewById(R.id.size_layout);
        sizeTitleTextView = rootView.findViewById(R.id.size_title_text_view);
        sizeSubTitleTextView = rootView.findViewById(R.id.size_subtitle_text_view);
    }

    private void init() {
        // The type string is mapped to FEATURED_ACTION_TYPE and from there to the scale enum,
        // which decides placeholders, icon and aspect ratio.
        contentItemScale = CONTENT_ITEM_SCALE.getEnum(FEATURED_ACTION_TYPE.getEnum(contentType));

        imageViewThumb.setImageResource(contentItemScale.getPlaceholderLoading());

        refresh.setColorSchemeColors(((BaseActivity) getActivity()).getPrimaryColor(),
                ((BaseActivity) getActivity()).getSecondaryColor(),
                ((BaseActivity) getActivity()).getTertiaryColor());
        // Pull-to-refresh gesture is turned off, so the spinner is only driven from code; the
        // immediate onRefreshListener call below hides the content and starts the first fetch.
        refresh.setEnabled(false);
        refresh.setOnRefreshListener(this::onRefreshListener);
        onRefreshListener();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the user already owns the item it is opened straight away, skipping the
                // network check and the shop action.
                if (userContent != null) {
                    ((ShopDetailsActivity) getActivity()).hideLoading();
                    startUserContent();
                } else {

                    // When offline the click does nothing. The switch reads contentShop, so a
                    // click before the first fetch result arrives depends on it being set.
                    if (AppUtils.isNetworkConnected(getContext())) {
                        switch (contentShop.getAction()) {
                            case SHOW_MESSAGE:
                                // SHOW_MESSAGE shows the action params string as the dialog body
                                // with a single OK button.
                                UiUtils.showDialog(getActivity(), getString(R.string.error_content_not_started), contentShop.getActionParams(),
                                        getString(R.string.ok), null,
                                        0);
                                break;
                            // The loading overlay shown here stays until onActivityResult hides it
                            // or, on success, the refetched content is auto-opened.
                            case OFFERS_SUBSCRIPTION:
                                ((ShopDetailsActivity) getActivity()).showLoading();
                                Intent intent = InAppModel.getPaymentWallActivity(getContext(), null);
                                startActivityForResult(intent, OFFER_SUBSCRIPTION_ACTIVITY_TAG);
                                break;
                            // DEFAULT_ACTION adds the item by contentId; onSubscribeAddContent
                            // then looks it up locally and opens it.
                            case DEFAULT_ACTION:
                                ((ShopDetailsActivity) getActivity()).showLoading();
                                ((SyncModel) ContextInfo.getInstance().getSyncManager()).addContent(contentId).subscribe(onSubscribeAddContent(), onError(getString(R.string.default_add_error)));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // Retry reruns the whole refresh, hiding the error view and fetching again.
        tryAgain.setOnClickListener(view -> onRefreshListener());

        seeMoreAbout.setOnClickListener(view -> {
            ApplicationPolicy.seeMoreClick(getActivity(), contentShop);
        });

        // The zoom screen receives the shop image URL under the extra key "imageURL".
        imageViewThumb.setOnClickListener(view -> {
            Intent zoomImage = new Intent(getContext(), CoverImageZoomActivity.class);
            zoomImage.putExtra("imageURL", contentShop.getImage());
            startActivity(zoomImage);
        });

        // Adds by task reference id, and success goes to the activity's own subscriber rather than
        // onSubscribeAddContent, so this listener does not open the item itself.
        addLayout.setOnClickListener(view -> {
            ((ShopDetailsActivity) getActivity()).showLoading();
            ((SyncModel) ContextInfo.getInstance().getSyncManager())
                    .addContent(contentShop.getTaskReferenceId())
                    .subscribe(((ShopDetailsActivity) getActivity()).onSubscribeAddContent(), onError(getString(R.string.default_add_error)));
        });

        // The dialog names userContent; this layout is only shown when userContent is non-null,
        // per handleAddToContentLayoutVisibility. Removal runs only if the accept button is
        // pressed.
        removeLayout.setOnClickListener(view -> {
            UiUtils.showDialog(getActivity(), getString(R.string.menu_remove_from_list_title),
                    getString(R.string.menu_remove_from_list_msg, userContent.getName()),
                    getString(R.string.menu_remove_from_list_decline), null,
                    getString(R.string.menu_remove_from_list_accept),
                    () -> {
                        ((ShopDetailsActivity) getActivity()).showLoading();
                        ((SyncModel) ContextInfo.getInstance().getSyncManager())
                                .removeContent(contentShop.getTaskReferenceId())
                                .subscribe(((ShopDetailsActivity) getActivity()).onSubscribeRemoveContent(), onError(getString(R.string.default_remove_error)));
                    });


        });

        // The share text is picked by contentType: magazines and newspapers name the brand, other
        // types name the item. The last format argument is the app name with spaces removed and
        // lowercased, e.g. "Abc Def" becomes "abcdef". Any exception, such as a brand lookup
        // failing, is printed and the share is dropped.
        shareLayout.setOnClickListener(view -> {
            try {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.toString())) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.content_share_magazine,
                                    BrandManager.getInstance_(getContext()).getBrand(contentShop.getBrand()).getName(),
                                    getString(R.string.app_name),
                                    getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.toString())) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.content_share_newspaper,
                                    BrandManager.getInstance_(getContext()).getBrand(contentShop.getBrand()).getName(),
                                    getString(R.string.app_name),
                                    getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.toString())) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.content_share_epub,
                                    contentShop.getName(),
                                    getString(R.string.app_name),
                                    getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                } else if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.toString())) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.content_share_audio,
                                    contentShop.getName(),
                                    getString(R.string.app_name),
                                    getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                } else {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.content_share_course,
                                    contentShop.getName(),
                                    getString(R.string.app_name),
                                    getString(R.string.app_name).replaceAll(" ", "").toLowerCase()));
                }
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The description starts collapsed to DESCRIPTION_MAX_LINES lines with an ellipsis at the
        // end.
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setMaxLines(DESCRIPTION_MAX_LINES);

        // Toggles between collapsed and expanded states; expanding rebuilds the full text from
        // contentShop, and collapsing rebuilds the truncated text through handleEllipsis.
        description.setOnClickListener(view -> {
            if (description.getMaxLines() == DESCRIPTION_MAX_LINES) {
                description.setEllipsize(null);
                description.setMaxLines(Integer.MAX_VALUE);
                // The leading space separates the bold collapse label from the end of the
                // description.
                SpannableString spannableContent = new SpannableString(" " + getString(R.string.description_collapse_text_view));
                spannableContent.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        spannableContent.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                SpannableStringBuilder ssContent = new SpannableStringBuilder();
                // The first pattern matches a literal backslash followed by n (two characters) and
                // the second matches a real newline; both become <br> before Html.fromHtml parses
                // the text.
                ssContent.append(Html.fromHtml(contentShop.getDescription().replaceAll("\\\\n", "<br>").replaceAll("\n", "<br>").trim()));
                ssContent.append(spannableContent);
                description.setText(ssContent);
            } else {
                // Collapsing restores the line limit, then handleEllipsis cuts the text and
                // appends the expand label once layout has run.
                description.setEllipsize(TextUtils.TruncateAt.END);
                description.setMaxLines(DESCRIPTION_MAX_LINES);
                handleEllipsis();
            }
        });

        // The trial or subscribe button is only considered for FREEMIUM users with a non-empty
        // in-app list; every other user gets it hidden.
        if (((User) ContextInfo.getInstance().getUserManager().getUser()).getAccessPlan().getType().equals(ACCESS_TYPE.FREEMIUM) &&
                ContextInfo.getInstance().getInAppManager().getInAppList() != null &&
                ContextInfo.getInstance().getInAppManager().getInAppList().size() > 0) {
            InAppItem inAppInfo = null;
            trialButton.setVisibility(View.VISIBLE);
            // Starts from the trial item, then the first active item whose store lowercases to
            // "google" replaces it.
            inAppInfo = ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppTrial();
            for (InAppItem inApp : ((InAppManager) ContextInfo.getInstance().getInAppManager()).getInAppActiveList()) {
                if (inApp.getStore().toLowerCase().equals("google")) {
                    inAppInfo = inApp;
                    break;
                }
            }
            // With no item found, or when the policy disallows the button, it is hidden and init
            // returns here.
            if (inAppInfo == null || !ValidationPolicy.showSubscriptionButton()) {
                trialButton.setVisibility(View.GONE);
                return;
            }
            // Trial wording is used when the preference is on and the trial period is positive.
            // Three spans are built: the start at 15sp, the middle at 16sp in bold uppercase
            // carrying the period, and the end at 14sp in the light font.
            if (new AppPreferences(getContext()).isTrialEnabled().get() && inAppInfo != null && inAppInfo.getTrialPeriod() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString str1 = new SpannableString(getString(R.string.trial_text_enabled_start));
                str1.setSpan(new AbsoluteSizeSpan(15, true), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString str2 = new SpannableString(getString(R.string.trial_text_enabled_middle, inAppInfo.getTrialPeriod()).toUpperCase());
                str2.setSpan(new AbsoluteSizeSpan(16, true), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str2.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString str3 = new SpannableString(getString(R.string.trial_text_enabled_end));
                str3.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.light)), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str3.setSpan(new AbsoluteSizeSpan(14, true), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(str1);
                builder.append(str2);
                builder.append(str3);

                trialButton.setText(builder);
            } else {
                // Otherwise the same three-part layout is used, with the formatted price in the
                // bold middle part.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString str1 = new SpannableString(getString(R.string.trial_text_disabled_start));
                str1.setSpan(new AbsoluteSizeSpan(15, true), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString str2 = new SpannableString(getString(R.string.trial_text_disabled_middle, ((InAppManager) ContextInfo.getInstance().getInAppManager()).getPriceAsString(inAppInfo)).toUpperCase());
                str2.setSpan(new AbsoluteSizeSpan(16, true), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str2.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString str3 = new SpannableString(getString(R.string.trial_text_disabled_end));
                str3.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(getContext(), R.font.light)), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str3.setSpan(new AbsoluteSizeSpan(14, true), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(str1);
                builder.append(str2);
                builder.append(str3);

                trialButton.setText(builder);
            }

            // The payment wall is opened with a plain startActivity and free_consume false, so
            // this button never reaches onActivityResult or sets autoOpen.
            trialButton.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), PaymentWallActivity.class);
                intent.putExtra("free_consume", false);
                startActivity(intent);
            });
        } else {
            trialButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentShowListener; otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentShowListener) {
            onFragmentShowListener = (OnFragmentShowListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The library's onAttach(Context) forwards to this overload when the host is an activity, so
     * the same check runs twice with the same outcome.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentShowListener) {
            onFragmentShowListener = (OnFragmentShowListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Returns true as soon as a plain item has a consumable portion other than 100. The first
     * nested group met decides the whole answer, and later items are not examined. Examples: [100,
     * 40] gives true, [100, 100] gives false, and [group{100}, 40] gives false. A null group or
     * null list gives false.
     */
    private boolean isContentTaskTrial(ContentGroup contentGroup) {
        if (contentGroup != null && contentGroup.getContentList() != null) {
            for (Content content : contentGroup.getContentList()) {
                if (content instanceof ContentGroup) {
                    return isContentTaskTrial((ContentGroup) content);
                }
                if (content.getConsumablePortion() == 100) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    protected void loadUserContent() {
        // Looks up the user's copy by contentId. The cast below requires any found content to be a
        // ContentGroup.
        userContent = ContextInfo.getInstance().getContentManager().getContentByTaskId(contentId);
        if (userContent != null) {
            // Owned items get a "continue" label, with the trial variant when isContentTaskTrial
            // finds a partially consumable item. Each branch picks audio, epub, magazine or
            // newspaper wording, and the course wording for any other type.
            if (isContentTaskTrial((ContentGroup) userContent)) {
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.continue_audio_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.continue_epub_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.continue_magazine_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.continue_newspaper_trial_content);
                } else {
                    send.setText(R.string.continue_course_trial_content);
                }
            } else {
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.continue_audio_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.continue_epub_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.continue_magazine_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.continue_newspaper_content);
                } else {
                    send.setText(R.string.continue_course_content);
                }
            }
        } else if (contentShop != null) {
            // Before the first fetch completes contentShop is null, so the label is left unchanged
            // and only the add/remove visibility is updated.
            if (contentShop.getAction() == CONTENT_ACTION_TYPE.OFFERS_SUBSCRIPTION) {
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_audio_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_epub_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_magazine_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_newspaper_content);
                } else {
                    send.setText(R.string.subscribe_course_content);
                }
            } else if (contentShop.getActionParams().equals("TRIAL")) {
                // TRIAL in the action params selects the "start trial" wording.
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.start_audio_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.start_epub_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.start_magazine_trial_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.start_newspaper_trial_content);
                } else {
                    send.setText(R.string.start_course_trial_content);
                }
            } else if (contentShop.getActionParams().equals("BLOCKED")) {
                // BLOCKED shows the same subscribe wording as OFFERS_SUBSCRIPTION; any other
                // params fall through to the plain "start" wording.
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_audio_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_epub_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_magazine_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.subscribe_newspaper_content);
                } else {
                    send.setText(R.string.subscribe_course_content);
                }
            } else {
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    send.setText(R.string.start_audio_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue())) {
                    send.setText(R.string.start_epub_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                    send.setText(R.string.start_magazine_content);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    send.setText(R.string.start_newspaper_content);
                } else {
                    send.setText(R.string.start_course_content);
                }
            }
        }
        // Runs on every path, keeping add and remove in step with whether userContent was found.
        handleAddToContentLayoutVisibility();
    }

    /**
     * Hides both content and error views and starts the spinner; onSubscribe or onError stops it
     * when the fetch ends.
     */
    protected void onRefreshListener() {
        container.setVisibility(View.GONE);
        networkError.setVisibility(View.GONE);
        handler.post(() -> refresh.setRefreshing(true));
        fetchInfo();
    }

    public void fetchInfo() {
        // Results go to onSubscribe; failures go to onError with the generic error text.
        fetchContent()
                .subscribe(onSubscribe(), onError(getString(R.string.default_error)));

    }

    protected void setInfo() {
        // Both buttons use the primary color and its darkened variant with the default corner
        // radius.
        UiUtils.setCustomButtonShape(send, ((BaseActivity) getActivity()).getPrimaryColor(), AppUtils.getDarkenColor(((BaseActivity) getActivity()).getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner));
        UiUtils.setCustomButtonShape(trialButton, ((BaseActivity) getActivity()).getPrimaryColor(), AppUtils.getDarkenColor(((BaseActivity) getActivity()).getPrimaryColor()),
                (int) getResources().getDimension(R.dimen.default_corner));

        // From Lollipop on, the container is revealed by a circle growing from its center. The end
        // radius is the larger of width and height, e.g. 900 for a 400x900 container, which
        // exceeds the half-diagonal of about 492, so the corners are reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (container.getLeft() + container.getRight()) / 2;
            int cy = (container.getTop() + container.getBottom()) / 2;

            // get the final radius for the clipping circle
            int dx = Math.max(container.getWidth(), container.getHeight());
            float finalRadius = (float) dx;

            Animator anim = ViewAnimationUtils.createCircularReveal(
                    container, cx, cy, 0, finalRadius);
            // The container is made visible at the moment the animation starts; before Lollipop it
            // simply appears.
            container.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check covers calls before injectViews has bound the refresh view.
     */
    protected void hideLoading() {
        if (refresh != null) {
            refresh.setRefreshing(false);
        }
    }

    private Action1<ContentShop> onSubscribe() {
        return contentShop -> {
            // Results that arrive after the fragment is detached are dropped, since the activity
            // and resources used below would not be available.
            if (!isAdded()) {
                return;
            }
            // A null record is treated as a failure: the spinner stops and a toast shows, but the
            // container stays hidden and no retry view appears.
            if (contentShop == null) {
                hideLoading();
                Toast.makeText(getActivity(), R.string.default_error, Toast.LENGTH_SHORT).show();
                return;
            }
            hideLoading();

            // The record is kept both here and in the activity, which reads it for its own menu or
            // actions.
            ShopDetailsFragment.this.contentShop = contentShop;
            ((ShopDetailsActivity) getActivity()).setContentShop(contentShop);

            typeImage.setImageResource(contentItemScale.getIcon());
            typeImage.setVisibility(View.VISIBLE);

            // The thumbnail height is its laid-out width times the vertical scale, so it waits for
            // a global layout; e.g. width 300 and scale 1.4 give height 420. The listener removes
            // itself after one pass, then the image is loaded at that size into target.
            imageViewThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = (int) (imageViewThumb.getWidth() * contentItemScale.getVerticalScale());

                    imageViewThumb.setMinimumHeight(height);
                    imageViewThumb.setMaxHeight(height);
                    imageViewThumb.getLayoutParams().height = height;

                    imageViewThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    ImageLoader.loadImageAsync(getContext(), contentShop.getImage(), imageViewThumb.getWidth(), height,
                            R.drawable.placeholder_conteudo_generico_grande, R.drawable.placeholder_sem_imagem_grande, target);
                }
            });

            // partners is rebuilt on each fetch as newline-separated lines in this order: the item
            // name (magazines with a brand only), the content count, authors, then publishers.
            partners.setText("");

            // For magazines with a non-empty brand name, the title shows the brand and the item
            // name moves to the partners line.
            if (contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue())) {
                String brandName = BrandManager.getInstance_(getContext()).getBrand(contentShop.getBrand()).getName();
                if (!TextUtils.isEmpty(brandName)) {
                    name.setText(brandName);
                    partners.setText(contentShop.getName());
                } else {
                    name.setText(contentShop.getName());
                }
            } else {
                name.setText(contentShop.getName());
            }

            // The count line is added only when there is more than one content.
            if (contentShop.getContents() > 1) {
                if (partners.getText().toString().isEmpty()) {
                    partners.setText(getString(R.string.shop_details_contents, contentShop.getContents()));
                } else {
                    partners.setText(partners.getText() + "\n" + getString(R.string.shop_details_contents, contentShop.getContents()));
                }
            }

            if (contentShop.getAuthorsList() != null && contentShop.getAuthorsList().size() > 0) {
                if (partners.getText().toString().isEmpty()) {
                    // Names are joined with a bare comma, e.g. ["A","B"] becomes "A,B".
                    partners.setText(TextUtils.join(",", contentShop.getAuthorsList()));
                } else {
                    partners.setText(partners.getText() + "\n" + TextUtils.join(",", contentShop.getAuthorsList()));
                }
            }

            if (contentShop.getPublishersList() != null && contentShop.getPublishersList().size() > 0) {
                if (partners.getText().toString().isEmpty()) {
                    partners.setText(TextUtils.join(",", contentShop.getPublishersList()));
                } else {
                    partners.setText(partners.getText() + "\n" + TextUtils.join(",", contentShop.getPublishersList()));
                }
            }

            // A null or zero size hides the size row. Audio sizes are seconds passed through
            // formatSeconds, e.g. 5400 shows as "01h30m"; other types put the raw number into
            // their string.
            if (contentShop.getSize() != null && contentShop.getSize() > 0) {
                sizeLayout.setVisibility(View.VISIBLE);
                if (contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.getValue())) {
                    sizeTitleTextView.setText(getString(R.string.size_audio_description, formatSeconds(contentShop.getSize())));
                    sizeSubTitleTextView.setText(R.string.size_audio_subtilte);
                } else if (contentType.equals(FEATURED_ACTION_TYPE.EPUB_DETAIL.getValue()) ||
                        contentType.equals(FEATURED_ACTION_TYPE.MAGAZINE_DETAIL.getValue()) ||
                        contentType.equals(FEATURED_ACTION_TYPE.NEWSPAPER_DETAIL.getValue())) {
                    sizeTitleTextView.setText(getString(R.string.size_epub_description, contentShop.getSize()));
                    sizeSubTitleTextView.setText(R.string.size_epub_subtitle);
                } else {
                    sizeTitleTextView.setText(getString(R.string.size_course_description, contentShop.getSize()));
                    sizeSubTitleTextView.setText(R.string.size_course_subtilte);
                }
            } else {
                sizeLayout.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Inter-word justification is only available from API 29.
                description.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            // Labels are computed here because contentShop has just been set, so the shop action
            // branches can now apply.
            loadUserContent();

            // An empty description hides the view; otherwise the same newline-to-<br> conversion
            // as the expand handler is applied, then the text is truncated after layout.
            if (!TextUtils.isEmpty(contentShop.getDescription())) {
                description.setText(Html.fromHtml(contentShop.getDescription().replaceAll("\\\\n", "<br>").replaceAll("\n", "<br>").trim()));
                handleEllipsis();
            } else {
                description.setVisibility(View.GONE);
            }

            if (contentShop.getFeaturedItemList() != null && !contentShop.getFeaturedItemList().isEmpty()) {
                // The adapter and scroll listener are created only on the first fetch; later
                // fetches reuse the adapter through refresh, so listeners are not added again. The
                // scroll listener recolors the edge glow.
                if (relatedItemsRecyclerView.getAdapter() == null) {
                    relatedItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                    relatedItemsRecyclerView.setHasFixedSize(true);
                    relatedItemsRecyclerView.setAdapter(new RelatedCardRecyclerAdapter(getContext(),
                            FEATURED_CASE_TYPE.CARD, contentShop.getFeaturedItemList(),
                            ContextInfo.getInstance().getFlavorManager().getPrimaryColor(),
                            ContextInfo.getInstance().getFlavorManager().getSecondaryColor(), ContextInfo.getInstance().getFlavorManager().getTertiaryColor()));

                    relatedItemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            UiUtils.setEdgeColor(recyclerView, ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
                        }
                    });
                } else {
                    ((RelatedCardRecyclerAdapter) relatedItemsRecyclerView.getAdapter()).refresh(contentShop.getFeaturedItemList());
                }
            } else {
                // With no related items, both the list layout and its title are hidden.
                relatedItemsLayout.setVisibility(View.GONE);
                relatedItemsTitle.setVisibility(View.GONE);
            }

            // The reveal runs last, after all views have been filled.
            setInfo();

            // autoOpen is cleared before the click so the automatic open happens only once.
            if (autoOpen) {
                autoOpen = false;
                send.performClick();
            }


        };
    }

    /**
     * Posted so it runs after layout, when getLayout is available. If the last line is ellipsized,
     * the plain text is cut so that "... " plus the expand label fits. Example: the last line
     * starts at 200 and the label is 14 characters, so the cut is at max(0, 200-14-4)=182. The
     * text becomes the first 182 characters followed by "... label". toString drops any HTML
     * styling.
     */
    private void handleEllipsis() {
        description.post(() -> {
            // The bold span starts at index 4, so the "... " prefix stays in normal weight.
            SpannableString spannableContent = new SpannableString("... " + getString(R.string.description_expand_text_view));
            spannableContent.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    4,
                    spannableContent.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            Layout l = description.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                if (lines > 0) {
                    if (l.getEllipsisCount(lines - 1) > 0) {
                        int start = l.getLineStart(lines - 1);
                        CharSequence ellipsis = description.getText().toString().substring(0, Math.max(0, start - spannableContent.length() - 4));
                        SpannableStringBuilder ssContent = new SpannableStringBuilder();
                        ssContent.append(ellipsis);
                        ssContent.append(spannableContent);
                        description.setText(ssContent);
                    } else {
                        // Text that fits in the limit loses its click listener, so it cannot be
                        // expanded; only a new init sets the listener again.
                        description.setOnClickListener(null);
                    }
                }
            }
        });

    }

    /**
     * Add and remove are mutually exclusive, driven only by whether userContent was found.
     */
    private void handleAddToContentLayoutVisibility() {

        if (userContent != null) {
            addLayout.setVisibility(View.GONE);
            removeLayout.setVisibility(View.VISIBLE);
        } else {
            addLayout.setVisibility(View.VISIBLE);
            removeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates to whole minutes. The integer division happens before Math.floor, so floor changes
     * nothing. Example: 3725 gives hours 1 and minutes 2, so "01h02m". Zero padding applies only
     * below 10, so 360000 seconds gives "100h00m".
     */
    public String formatSeconds(int timeInSeconds) {
        int minutes = (int) Math.floor(timeInSeconds % 3600 / 60);
        int hours = (int) Math.floor(timeInSeconds / 3600);

        String hoursString = "";
        String minutesString = "";

        if (hours < 10) {
            hoursString = "0";
        }
        hoursString = hoursString + hours;

        if (minutes < 10) {
            minutesString = "0";
        }
        minutesString = minutesString + minutes;

        return hoursString + "h" + minutesString + "m";
    }

    /**
     * Compares against toString() of the enum, as the share listener does, while loadUserContent
     * uses getValue().
     */
    private boolean isContentTypeAudio() {
        return contentType.equals(FEATURED_ACTION_TYPE.AUDIO_DETAIL.toString());
    }

    /**
     * Styles the retry button and swaps the container for the error layout; it does nothing when
     * no activity is attached.
     */
    private void showNetworkError() {
        if (getActivity() != null) {
            UiUtils.setCustomButtonShape(tryAgain, ((BaseActivity) getActivity()).getPrimaryColor(), AppUtils.getDarkenColor(((BaseActivity) getActivity()).getPrimaryColor()),
                    (int) getResources().getDimension(R.dimen.default_corner));
            container.setVisibility(View.GONE);
            networkError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error is ignored once the fragment is detached. NetworkErrorException switches to the
     * retry view; any other error, or a null throwable, shows the given message.
     */
    private Action1<Throwable> onError(String defaultErrorMessage) {
        // When attached, both this fragment's spinner and the activity's loading overlay are
        // stopped, so callers that showed the overlay depend on this to hide it.
        return throwable -> {
            if (isAdded()) {
                hideLoading();
                if (!(throwable instanceof NetworkErrorException)) {
                    Toast.makeText(getActivity(), defaultErrorMessage, Toast.LENGTH_SHORT).show();
                }
                if (throwable instanceof NetworkErrorException) {
                    showNetworkError();
                }
                ((ShopDetailsActivity) getActivity()).hideLoading();
            }
        };
    }

    /**
     * Uses the current user's token and contentId; it is protected, so a subclass can supply a
     * different source.
     */
    protected Observable<ContentShop> fetchContent() {
        return Repository.with().forShop().getContentDetails(ContextInfo.getInstance().getUserManager().getUser().getToken(), contentId);
    }

    /**
     * false only hides the overlay. true redoes the local lookup so startUserContent can find the
     * new copy, then opens it; if the lookup still returns null, nothing opens.
     */
    private Action1<Boolean> onSubscribeAddContent() {
        return added -> {
            if (!added) {
                ((ShopDetailsActivity) getActivity()).hideLoading();
                return;
            }

            loadUserContent();
            startUserContent();
            ((ShopDetailsActivity) getActivity()).hideLoading();
        };
    }

    /**
     * The content is passed as the first argument only when it is a ContentTask that ContentUtils
     * reports as a course. It is passed as the task whenever it is a ContentTask. The transition
     * name and the activity's options go along for the shared element transition.
     */
    private void startUserContent() {
        if (userContent != null) {
            ContentUtils.onContentClick(getContext(), userContent instanceof ContentTask && ContentUtils.isCourse((ContentTask) userContent) ? userContent : null, userContent instanceof ContentTask ? (ContentTask) userContent : null, null, transitionName, ((ShopDetailsActivity) getActivity()).getOptionsCompat());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful subscription sets autoOpen and reruns init, whose fetch then clicks send
        // under the new access rules. Any other result only hides the activity overlay shown by
        // send.
        if (requestCode == OFFER_SUBSCRIPTION_ACTIVITY_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                autoOpen = true;
                init();
            } else {
                ((ShopDetailsActivity) getActivity()).hideLoading();
            }
        } else {
            ((ShopDetailsActivity) getActivity()).hideLoading();
        }
    }

    /**
     * Fixed placeholder resources, separate from the ones passed to ImageLoader in onSubscribe.
     */
    private int getDrawable() {
        return R.drawable.placeholder_conteudo_generico_grande;
    }

    private int getNoImageDrawable() {
        return R.drawable.placeholder_sem_imagem;
    }

    /**
     * Image callbacks for the thumbnail load. On success, a blurred copy made by blurBitmap with
     * the arguments 0.1f and 2 becomes the activity cover. The cover and mask then fade in over
     * 1000 ms.
     */
    DrarorenB2cTarget target = new DrarorenB2cTarget() {
        @Override
        protected void onLoad(Drawable drawable) {
            ((ShopDetailsActivity) getActivity()).imageViewCover.setImageBitmap(ImageUtil.blurBitmap(UiUtils.drawableToBitmap(drawable), 0.1f, 2));
            // The thumbnail is set only after the cover, and it switches to CENTER_CROP once a
            // real image is present.
            imageViewThumb.setImageDrawable(drawable);

            ObjectAnimator.ofFloat(((ShopDetailsActivity) getActivity()).imageViewCover, View.ALPHA, 0, 1).setDuration(1000).start();
            ObjectAnimator.ofFloat(((ShopDetailsActivity) getActivity()).imageViewMask, View.ALPHA, 0, 1).setDuration(1000).start();

            ((ShopDetailsActivity) getActivity()).imageViewMask.setVisibility(View.VISIBLE);

            imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // While loading, CENTER_INSIDE keeps the placeholder whole instead of cropping it.
        @Override
        protected void onLoadStart(Drawable drawable) {
            imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        }

        // On failure the error placeholder is also shown uncropped with CENTER_INSIDE.
        @Override
        protected void onLoadFail(Drawable drawable) {
            imageViewThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    };
}
