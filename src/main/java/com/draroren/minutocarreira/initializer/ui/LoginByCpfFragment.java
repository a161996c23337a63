/*
 * Runs a login screen where the user types a CPF, a CNPJ or either one, depending on the optional
 * AuthenticationMethods in the arguments, and sends the unmasked document to the user repository.
 * onCreateView binds the views, reads the arguments and then runs setup, in that order. Setup
 * animates the title and field in, opens the keyboard, and shows the send button once the keyboard
 * is up. A send either checks the profile first, when sign-up is required, and routes to email,
 * phone or sign-up, or logs in directly and then stores the token and syncs before telling the
 * host. The host must implement OnFragmentListener and be a StartBaseActivity. Each request
 * failure goes through onError, which re-enables the views that sendLogin disabled.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.animation.AnimateContent;
import com.draroren.minutocarreira.animation.AnimateContentBase;
import com.draroren.minutocarreira.animation.AnimationManager;
import com.draroren.minutocarreira.authenticated.webview.WebViewActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.mask.CnpjMask;
import com.draroren.minutocarreira.utils.mask.CpfCnpjMask;
import com.draroren.minutocarreira.utils.mask.CpfMask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Subclasses can swap the layout, texts and success message through the protected and public
 * hooks, while reusing the login flow.
 */
public class LoginByCpfFragment extends BaseFragment {

    protected View documentLayout;

    protected AppCompatEditText documentEditText;

    protected AppCompatTextView send;

    protected AppCompatTextView forgotTextView;

    protected AppCompatTextView sectionTitleText;

    protected AppCompatTextView accessProblemPasswordEmail;

    protected AppCompatTextView accessProblemPasswordPassword;

    protected Toolbar toolbar;

    protected View root;

    private User user;

    /**
     * Set in onAttach and cleared in onDetach. The callbacks check it for null, so a reply that
     * arrives after detach does not reach a host that has gone.
     */
    protected OnFragmentListener onFragmentInteractionListener;

    /**
     * Null when no option was passed. Every read of getActionParam checks for null first and falls
     * back to the combined CPF/CNPJ handling.
     */
    private AuthenticationMethods authenticationMethods;


    /**
     * Only non-null values are put in the bundle, so injectExtras can use containsKey to tell an
     * absent option from a present one. The keys must match the ones read there.
     */
    public static LoginByCpfFragment newInstance(@Nullable AuthenticationMethods authenticationMethods, @Nullable User user) {
        LoginByCpfFragment fragment = new LoginByCpfFragment();
        Bundle args = new Bundle();
        if (authenticationMethods != null)
            args.putParcelable("targetLoginOption", authenticationMethods);
        if (user != null) {
            args.putParcelable("targetUser", user);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResource(), container, false);
        // The order matters: init reads both the bound views and authenticationMethods, so it has
        // to run after injectViews and injectExtras.
        injectViews(v);
        injectExtras();
        init();
        return v;
    }

    /**
     * The casts assume the layout declares these ids with these widget types. A subclass that
     * overrides getLayoutResource must keep them, or a cast fails or a field stays null.
     */
    protected void injectViews(View v) {
        root = v.findViewById(R.id.root);
        documentLayout = v.findViewById(R.id.document_login_layout);
        documentEditText = (AppCompatEditText) v.findViewById(R.id.document_edit_text);
        send = (AppCompatTextView) v.findViewById(R.id.send);
        sectionTitleText = (AppCompatTextView) v.findViewById(R.id.text_section_title);
        accessProblemPasswordEmail = (AppCompatTextView) v.findViewById(R.id.access_problem_email);
        accessProblemPasswordPassword = (AppCompatTextView) v.findViewById(R.id.access_problem_password);
        forgotTextView = (AppCompatTextView) v.findViewById(R.id.forgot_password);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
    }

    protected void injectExtras() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("targetLoginOption")) {
                authenticationMethods = args.getParcelable("targetLoginOption");
            }
            if (args.containsKey("targetUser")) {
                user = args.getParcelable("targetUser");
            }
        }
    }


    private void init() {
        requireActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);
        ImageUtil.setCursorColor(documentEditText, ContextCompat.getColor(requireContext(), R.color.default_tertiary_color));
        initToolbar();
        onShowDocumentLayout();
    }

    private void onShowDocumentLayout() {
        // This listener runs on each layout pass until the keyboard is detected. While the
        // keyboard is down it hides send and the help link. The first time the keyboard is up it
        // shows them and removes itself, so they stay visible even if the keyboard closes later.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();

                // Example: with a screen height of 2000 and a visible frame bottom of 1400, the
                // keypad is 600, which is above 300, so the views appear. With a bottom of 1900
                // the keypad is 100, so they stay hidden.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    send.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(send, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();
                    accessProblemPasswordEmail.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(accessProblemPasswordEmail, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    send.setVisibility(View.GONE);
                    accessProblemPasswordEmail.setVisibility(View.GONE);

                }
            }
        });
        // The title and field are made invisible here and are only made visible again in the
        // second entry's finish callback.
        documentLayout.setVisibility(View.VISIBLE);
        List<AnimateContent> animateContentList = new ArrayList<>();
        sectionTitleText.setVisibility(View.INVISIBLE);
        documentEditText.setVisibility(View.INVISIBLE);
        animateContentList.add(new AnimateContentBase(sectionTitleText));
        // This entry overrides onAnimationFinished. It emits true once, from a task posted to the
        // current thread's looper, then shows both views and focuses the field. The keyboard is
        // requested only if requestFocus succeeds.
        animateContentList.add(new AnimateContentBase(documentEditText) {
            @Override
            public Observable<Boolean> onAnimationFinished() {
                final PublishSubject<Boolean> booleanPublishSubject = PublishSubject.create();
                new Handler().post(() -> {
                    booleanPublishSubject.onNext(true);
                    booleanPublishSubject.onCompleted();
                    sectionTitleText.setVisibility(View.VISIBLE);
                    documentEditText.setVisibility(View.VISIBLE);
                    if (documentEditText.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Forcing the keyboard open is what later lets the layout listener above
                        // reveal the send button.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
                return booleanPublishSubject;
            }
        });

        AnimationManager animationManager = new AnimationManager(getContext());
        animationManager.startAnimation(animateContentList);

        // Listeners, mask and texts are set straight away rather than after the animation ends.
        setupDocumentLayout();

    }

    protected void setupDocumentLayout() {
        validateButtonAction();
        accessProblemPasswordEmail.setOnClickListener((v) -> accessProblem());
        // The keyboard's Done action goes through send's click handling, so it behaves like a tap.
        // Other actions return false and keep their default handling.
        documentEditText.setOnEditorActionListener((textView, id, e) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                send.performClick();
                return true;
            }
            return false;
        });
        sectionTitleText.setText(getDocumentLayoutTitle());
        documentEditText.setHint(getDocumentLayoutHint());
        send.setText(getDocumentLayoutButtonTitle());
    }

    private void sendLogin(String document) {
        // A null authenticationMethods skips the CNPJ length check; the later check only guards
        // the branch choice.
        if (authenticationMethods != null && authenticationMethods.getActionParam().equals("CNPJ")) {
            // Example: with the CNPJ option, a 13-character document shows the error and returns
            // without any request, while 14 or more goes on.
            if (document.length() < 14) {
                documentEditText.setError(documentEditText.getContext().getString(R.string.validator_cnpj_invalid));
                documentEditText.requestFocus();
                return;
            }
        }
        // When offline, no request is made. onError still calls setViewsEnabled(true), which hides
        // the progress bar and leaves input enabled.
        if (!AppUtils.isNetworkConnected(requireContext())) {
            onError(new Throwable(), getString(R.string.error_default));
        } else {
            // Disabling the views before subscribing blocks repeat taps, back and editing until
            // onError or a routing callback runs.
            setViewsEnabled(false);
            if (authenticationMethods != null && authenticationMethods.isSignUpRequired()) {
                // The profile check uses the stored user's token and device id together with the
                // document. Its result goes to onCheckProfileUser.
                subscriptions.add(Repository.with()
                        .forUser()
                        .checkProfile(ContextInfo.getInstance().getUserManager().getUser().getToken(), null, document, ContextInfo.getInstance().getSecurityManager().getDeviceId())
                        .subscribe(this::onCheckProfileUser, e-> onError(e, getString(R.string.default_login_error))));
            } else {
                subscriptions.add(Repository.with().forUser().loginCpf(document).subscribe(this::onSubscribeUserLogin, e-> onError(e, getString(R.string.default_login_error))));
            }
        }
    }

    /**
     * Routes on the reply. A non-empty email goes to email login, otherwise a non-empty phone goes
     * to phone login. Anything else, or a null user, logs in by document and then asks for
     * sign-up. The document is read again from the field, which still holds the sent text because
     * setViewsEnabled(false) disabled it.
     */
    private void onCheckProfileUser(User user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.getEmail())) {
                if (onFragmentInteractionListener != null) {
                    onFragmentInteractionListener.hideProgressBar();
                    ((StartBaseActivity) requireActivity()).onLoginByEmailPressed(user);
                }


            } else if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                if (onFragmentInteractionListener != null) {
                    onFragmentInteractionListener.hideProgressBar();
                    ((StartBaseActivity) requireActivity()).onLoginByPhonePressed(user);
                }
            } else {
                subscriptions.add(Repository.with().forUser().loginCpf(CpfCnpjMask.unmask(Objects.requireNonNull(documentEditText.getText()).toString())).subscribe(this::onRestoreSuccess, e -> onError(e, getString(R.string.default_login_error))));
            }
        } else {
            subscriptions.add(Repository.with().forUser().loginCpf(CpfCnpjMask.unmask(Objects.requireNonNull(documentEditText.getText()).toString())).subscribe(this::onRestoreSuccess, e -> onError(e, getString(R.string.default_login_error))));
        }
    }

    /**
     * Passes the token from the document login reply and the unmasked field text to the host, with
     * no phone number.
     */
    private void onRestoreSuccess(User user) {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.hideProgressBar();
            onFragmentInteractionListener.onSignUpRequired(user.getToken(), CpfCnpjMask.unmask(Objects.requireNonNull(documentEditText.getText()).toString()), null);
        }
    }

    /**
     * This is the direct-login success chain: store the token, sync, and on a true sync result
     * show the message and call onLoginSuccess. A null user or a detached host leads to no further
     * call.
     */
    private void onSubscribeUserLogin(User user) {
        if (user != null && onFragmentInteractionListener != null) {
            subscriptions.add(ContextInfo.getInstance().getUserManager().setUserToken(user.getToken()).subscribe(onTokenUpdate(() -> {
                showMessage(getDefaultSuccessMsg());
                onFragmentInteractionListener.onLoginSuccess(authenticationMethods);
            }), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onError(throwable, getString(R.string.error_default));
                }
            }));
        }
    }

    /**
     * Public so that subclasses can replace the success text shown after sync.
     */
    public String getDefaultSuccessMsg() {
        return getString(R.string.login_document_success);
    }


    private Action1<Boolean> onTokenUpdate(Runnable target) {
        // The boolean from setUserToken is ignored; the sync starts whenever the token call emits.
        return b -> subscriptions.add(ContextInfo.getInstance().getSyncManager().sync().subscribe(onSyncSubscribe(target), throwable -> onError(throwable, getString(R.string.error_default))));
    }

    private Action1<Boolean> onSyncSubscribe(Runnable target) {
        return b -> {
            // A false sync result does not call the target; it reports an error, which re-enables
            // the screen.
            if (b) {
                if (target != null) target.run();
            } else {
                onError(new Throwable(), getString(R.string.error_default));
            }
        };
    }

    /**
     * Re-enables the views first, then forwards the throwable and message to the host activity,
     * which must be a StartBaseActivity.
     */
    public void onError(Throwable throwable, String message) {
        setViewsEnabled(true);
        ((StartBaseActivity) requireActivity()).onError(throwable, message);
    }


    protected void validateButtonAction() {
        // Chooses the input mask from the action param; any value other than CPF or CNPJ, or a
        // null authenticationMethods, gets the combined mask.
        if (authenticationMethods != null && authenticationMethods.getActionParam().equals("CPF")) {
            documentEditText.addTextChangedListener(CpfMask.get(documentEditText));
        } else if (authenticationMethods != null && authenticationMethods.getActionParam().equals("CNPJ")) {
            documentEditText.addTextChangedListener(CnpjMask.get(documentEditText));
        } else {
            documentEditText.addTextChangedListener(CpfCnpjMask.get(documentEditText));
        }
        // The callback always unmasks with the combined CPF/CNPJ mask, whichever mask was attached
        // above, and passes the result to sendLogin.
        ValidationPolicy.validateCPFCNPJ(documentEditText, send, () -> sendLogin(CpfCnpjMask.unmask(Objects.requireNonNull(documentEditText.getText()).toString())));
    }


    protected String getDocumentLayoutTitle() {
        if (authenticationMethods == null) {
            return getString(R.string.login_by_document_CPF_CNPJ_title);
        }
        // With a null authenticationMethods, the hint and mask setup called in the same pass fall
        // back to the combined document.
        return authenticationMethods.getName().toUpperCase();
    }

    /**
     * This uses the same three-way choice as validateButtonAction, so the hint always matches the
     * attached mask.
     */
    protected String getDocumentLayoutHint() {
        if (authenticationMethods != null && authenticationMethods.getActionParam().equals("CPF")) {
            return getString(R.string.login_by_document_CPF_hint);
        } else if (authenticationMethods != null && authenticationMethods.getActionParam().equals("CNPJ")) {
            return getString(R.string.login_by_document_CNPJ_hint);
        } else {
            return getString(R.string.login_by_document_CPF_CNPJ_hint);
        }
    }

    protected String getDocumentLayoutButtonTitle() {
        return getString(R.string.login_by_document_button_title);
    }

    private void initToolbar() {
        Drawable close = ContextCompat.getDrawable(requireContext(), R.drawable.icone_fechar);
        // mutate gives this drawable its own state, so the colour filter does not tint other users
        // of the same icon resource.
        close.mutate();
        close.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_nav_tint_color), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(close);
        toolbar.setTitle("");
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // The back action runs 150 ms after the keyboard is asked to hide.
        toolbar.setNavigationOnClickListener((v) -> {
            hideKeyboard();
            toolbar.postDelayed(this::activityBackPressed, 150L);
        });
    }

    private void accessProblem() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("EXTRA_TITLE", getString(R.string.webview_faq_title));
        // The flavor's FAQ address gets "?app=android" appended before it is opened in the web
        // view screen.
        intent.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getFAQ() + "?app=android");
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach makes a host that lacks OnFragmentListener fail at once, instead of
        // on the first callback.
        if (context instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This is the same check for the Activity overload, so the listener is set whichever
        // overload the framework calls.
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Passing false shows the progress bar, hides the keyboard, and blocks send, back and editing.
     * Passing true hides the progress bar and unblocks all three. Back is blocked through
     * StartBaseActivity.setBackDisabled.
     */
    protected void setViewsEnabled(boolean viewsEnabled) {
        if (viewsEnabled) {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.hideProgressBar();
            }
        } else {
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.showProgressBar();
            }
            hideKeyboard();
        }
        send.setClickable(viewsEnabled);
        ((StartBaseActivity) requireActivity()).setBackDisabled(!viewsEnabled);
        documentEditText.setEnabled(viewsEnabled);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops pending replies from calling a host that has gone.
        onFragmentInteractionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause stops it from staying open over whatever screen comes next.
        hideKeyboard();
    }

    @Override
    public boolean onBackPressed() {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.hideProgressBar();
        }
        return false;
    }

    /**
     * Subclasses override this to inflate another layout that has the same view ids.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_login_by_cpf;
    }

    /**
     * This is the host contract. showProgressBar and hideProgressBar pair with setViewsEnabled.
     * onSignUpRequired receives the token and the unmasked document, and this fragment always
     * passes null for the phone number.
     */
    public interface OnFragmentListener {
        void showProgressBar();

        void hideProgressBar();

        void onLoginSuccess(AuthenticationMethods authenticationMethods);

        void onSignUpRequired(String token, String document, String phoneNumber);
    }
}
