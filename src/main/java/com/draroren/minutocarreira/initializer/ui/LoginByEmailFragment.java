/*
 * Runs a two-step sign-in screen inside one inflated view: the user first enters an email address,
 * then a password, and the layouts are swapped in place. onCreateView binds the views, reads the
 * optional authentication method and user from the arguments, then init wires the password toggle
 * and shows the email step. Each step keeps its action views hidden until a global layout listener
 * sees the soft keyboard open, and the entry animation opens the keyboard when it finishes. A
 * submitted password logs in through the repository, stores the token and syncs; only then is the
 * host told of success, and the host must implement OnFragmentListener. isEmailLayout records the
 * current step, so a back press on the password step returns to the email step.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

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
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class LoginByEmailFragment extends BaseFragment {

    private AuthenticationMethods authenticationMethods;
    protected View root;
    protected AppCompatEditText emailEditText;
    protected AppCompatEditText passwordEditText;
    protected AppCompatTextView send;
    /**
     * True while the email step is shown; onShowPasswordLayout clears it and onBackPressed sets it
     * again.
     */
    protected boolean isEmailLayout;
    /**
     * Tracks the password toggle; the toggle starts hidden, so the first tap on the icon reveals
     * the text.
     */
    private boolean passwordShown;
    protected View emailLayout;
    protected View passwordLayout;
    protected AppCompatTextView sectionTitleText;
    protected AppCompatTextView accessProblemPasswordEmail;
    protected AppCompatTextView accessProblemPasswordPassword;
    protected AppCompatTextView forgotTextView;
    protected Toolbar toolbar;

    private OnFragmentListener onFragmentInteractionListener;
    /**
     * When present, its stored email masks the email hint and must match what the user types
     * before the password step opens.
     */
    private User user;


    /**
     * The host activity receives these calls; onAttach rejects any host that does not implement
     * this interface.
     */
    public interface OnFragmentListener {

        void onLoginSuccess(AuthenticationMethods authenticationMethods);

        void showProgressBar();

        void hideProgressBar();

    }

    public LoginByEmailFragment() {

    }

    public static LoginByEmailFragment newInstance(AuthenticationMethods authenticationMethods, User user)
    {
        LoginByEmailFragment fragment = new LoginByEmailFragment();
        Bundle bundle = new Bundle();
        // Only non-null values are stored, so injectExtras checks for each key and leaves the
        // field null when a key is absent.
        if(authenticationMethods != null)
            bundle.putParcelable("targetLoginOption", authenticationMethods);
        if(user != null) {
            bundle.putParcelable("targetUser", user);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_email, container, false);

        injectViews(view);

        // Arguments are read before init because init uses the user to set the masked email hint.
        injectExtras();

        init();

        return view;
    }

    protected void injectExtras() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("targetLoginOption"))
                authenticationMethods = bundle.getParcelable("targetLoginOption");
            if(bundle.containsKey("targetUser")) {
                user = bundle.getParcelable("targetUser");
            }
        }
    }

    private void injectViews(View view) {

        this.root = view.findViewById(R.id.root);
        this.emailLayout = view.findViewById(R.id.email_login_layout);
        this.passwordLayout = view.findViewById(R.id.email_password_login_layout);
        this.emailEditText = view.findViewById(R.id.email_edit_text);
        this.passwordEditText = view.findViewById(R.id.password_edit_text);
        this.send = view.findViewById(R.id.send);
        this.sectionTitleText = view.findViewById(R.id.text_section_title);
        this.accessProblemPasswordEmail = view.findViewById(R.id.access_problem_email);
        this.accessProblemPasswordPassword = view.findViewById(R.id.access_problem_password);
        this.forgotTextView = view.findViewById(R.id.forgot_password);
        this.toolbar = view.findViewById(R.id.toolbar);

    }

    private void init() {

        getActivity().getWindow().setBackgroundDrawableResource(R.color.default_secondary_color);

        // Both fields get the same cursor colour, taken from the tertiary colour resource.
        ImageUtil.setCursorColor(emailEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));
        ImageUtil.setCursorColor(passwordEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));

        this.passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any error shown on the password field is cleared as soon as the text changes.
                passwordEditText.setError(null);

            }
        });

        // Toggles password visibility when the trailing drawable is tapped
        passwordEditText.setOnTouchListener((v, event) -> {
            // Only the finger lift is handled; a lift within the trailing icon's width of the
            // field's right edge counts as a tap on the icon.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(event.getRawX() >= (passwordEditText.getRight() - passwordEditText.getCompoundDrawables()[2].getBounds().width()))
                {
                    if(passwordShown)
                    {
                        passwordShown = false;

                        // The field's normal password input type comes from ValidationPolicy, and
                        // the app font is set again because a password input type can change the
                        // typeface.
                        passwordEditText.setInputType(ValidationPolicy.getPasswordInputType());
                        passwordEditText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.general));
                        // Drawables are cleared before the new eye icon is set with its intrinsic
                        // bounds.
                        passwordEditText.setCompoundDrawables(null, null, null, null);
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icone_nao_visivel, 0);
                    }
                    else
                    {
                        passwordShown = true;

                        // The text class with the visible-password variation shows the characters
                        // in this toggle.
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordEditText.setCompoundDrawables(null, null, null, null);
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icone_visivel, 0);
                    }
                    // Consuming the event keeps the tap on the icon from also moving the cursor;
                    // other touches return false and reach the field as usual.
                    return true;
                }
            }
            return false;
        });

        this.isEmailLayout = true;
        // The email step is always the starting step.
        onShowCorrectLayout(isEmailLayout);
        if(user != null && !TextUtils.isEmpty(user.getEmail())) {
            // The stored email is decrypted before masking; the masked address becomes the hint
            // and is never put into the text.
            String email = ContextInfo.getInstance().getSecurityManager().decryptAsymData(user.getEmail());
            emailEditText.setHint(getObfuscatedEmail(email));
        }
        initToolbar();
    }

    private String getObfuscatedEmail(String emailAddress) {
        String obfuscatedEmail = emailAddress.replaceAll("(?<=.)[^@\n](?=[^@\n]*?[^@\n]@)", "*");
        StringBuilder sb = new StringBuilder(obfuscatedEmail);

        try {
            String splitEmail = sb.substring(sb.indexOf("@"));
            // A two-letter label gives length 0 and nothing changes; a one-letter label gives -1,
            // and a missing "@" or "." also throws; in each of these cases the exception is
            // ignored and the regex result is returned.
            int splittedLength = splitEmail.indexOf(".") - 3;

            sb.replace(sb.indexOf("@") + 2, sb.indexOf("@") + 2 + splittedLength, getAsteriskString(splittedLength));
        }catch (Exception ignored){}

        return sb.toString();
    }
    private static String getAsteriskString(int length){
        // A new char array holds only '\0', so replacing that character gives a string of
        // asterisks; length 0 gives an empty string.
        char[] chars = new char[length];
        return new String(chars).replace("\0", "*");
    }
    private void initToolbar() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icone_fechar);

        // The drawable is mutated before tinting so the colour filter applies to this copy and not
        // to every use of the shared icon.
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.default_nav_tint_color), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(drawable);
        toolbar.setTitle("");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(v -> {
            hideKeyboard();
            // The keyboard is hidden first, and the back action runs 150 ms later.
            toolbar.postDelayed(this::activityBackPressed, 150L);
        });
    }

    /**
     * Hides and stops every animated view, then posts the step switch to the handler so the new
     * step is built on a later pass of the message loop.
     */
    protected void onShowCorrectLayout(boolean isEmailLayout) {

        sectionTitleText.clearAnimation();
        sectionTitleText.setVisibility(View.GONE);

        passwordEditText.clearAnimation();
        passwordLayout.setVisibility(View.GONE);

        emailEditText.clearAnimation();
        emailLayout.setVisibility(View.GONE);

        send.clearAnimation();
        send.setVisibility(View.GONE);


        new Handler().post(() -> {

            if(isEmailLayout) {
                onShowEmailLayout();
            } else {
                onShowPasswordLayout();
            }

        });

    }

    private void onShowEmailLayout() {
        // Detects the soft keyboard by comparing the visible frame with the root height. For
        // example, a root height of 2000 with a visible bottom of 1200 gives 800, which is above
        // 0.15 × 2000 = 300, so the send button and help link fade in over 500 ms. The listener
        // then removes itself, so the reveal happens once per step; until then, each layout pass
        // keeps both views gone.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                int screenHeight = root.getRootView().getHeight();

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
        // first set the correct layout
        emailLayout.setVisibility(View.VISIBLE);

        List<AnimateContent> animateContents = new ArrayList<>();

        // INVISIBLE keeps the views' space in the layout while AnimationManager animates them in.
        sectionTitleText.setVisibility(View.INVISIBLE);
        emailEditText.setVisibility(View.INVISIBLE);

        animateContents.add(new AnimateContentBase(this.sectionTitleText));

        // When the email field's animation finishes, the subject emits true and completes, both
        // views are made visible, and focus plus a forced keyboard follow; the keyboard opening is
        // what triggers the listener above to show the send button.
        animateContents.add(new AnimateContentBase(this.emailEditText) {
            @Override
            public Observable<Boolean> onAnimationFinished() {
                PublishSubject<Boolean> subject = PublishSubject.create();
                new Handler().post(() -> {
                    subject.onNext(true);
                    subject.onCompleted();

                    sectionTitleText.setVisibility(View.VISIBLE);
                    emailEditText.setVisibility(View.VISIBLE);

                    if (emailEditText.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }

                });

                return subject;
            }
        });

        new AnimationManager(getContext())
                .startAnimation(animateContents);


        passwordLayout.setVisibility(View.GONE);
        passwordEditText.setError(null);

        ((StartActivity) Objects.requireNonNull(getActivity()))
                .setBackDisabled(false);

        this.setupEmailLayout();
    }

    private void accessProblem(){
        Intent intt = new Intent(getContext(), WebViewActivity.class);
        intt.putExtra("EXTRA_TITLE", getString(R.string.webview_faq_title));
        // The FAQ address from the flavor manager gets the query "?app=android" before it opens in
        // the web view.
        intt.putExtra("EXTRA_URL", ContextInfo.getInstance().getFlavorManager().getFAQ()+"?app=android");
        startActivity(intt);
    }

    protected void setupEmailLayout() {
        // ValidationPolicy ties the email field to the send button and runs this callback with the
        // typed address.
        ValidationPolicy.validateLogin(this.emailEditText, this.send, () -> {
            String email = emailEditText.getText().toString();
            sendEmail(email);
        });

        accessProblemPasswordEmail.setOnClickListener(v -> accessProblem());

        this.emailEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard's Done action goes through the same send path as tapping the
                // button.
                send.performClick();
                return true;
            }
            return false;
        });

        sectionTitleText.setText(getEmailLayoutTitle());
        send.setText(getEmailLayoutButtonTitle());
    }

    protected String getEmailLayoutTitle() {
        // A chosen authentication method's name, in upper case, replaces the default title.
        return authenticationMethods == null?
                getString(R.string.login_email_title) :
                authenticationMethods.getName().toUpperCase();
    }

    protected String getEmailLayoutButtonTitle() {
        return getString(R.string.login_email_button_title);
    }

    private void sendEmail(String email) {
        // Without a user or a stored email, any address moves on; otherwise the typed text must
        // equal the decrypted address exactly, case included, or an error is shown and the step
        // stays.
        if(user != null && !TextUtils.isEmpty(user.getEmail())) {
            String userEmail = ContextInfo.getInstance().getSecurityManager().decryptAsymData(user.getEmail());
            if (!email.equals(userEmail)) {
                emailEditText.setError(emailEditText.getContext().getString(R.string.wrong_email_verification));
                emailEditText.requestFocus();
                return;
            }
        }
        onShowPasswordLayout();
    }

    private void onShowPasswordLayout() {
        // Cleared first so a back press from here returns to the email step.
        isEmailLayout = false;

        // Same keyboard check as the email step, but it reveals the forgot-password link and the
        // password help link along with the send button.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                int screenHeight = root.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    send.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(send, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();

                    forgotTextView.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(forgotTextView, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();

                    accessProblemPasswordPassword.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(accessProblemPasswordPassword, View.ALPHA, 0.0f, 1.0f).setDuration(500).start();

                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    send.setVisibility(View.GONE);
                    forgotTextView.setVisibility(View.GONE);
                    accessProblemPasswordPassword.setVisibility(View.GONE);
                }
            }
        });

        passwordLayout.setVisibility(View.VISIBLE);

        List<AnimateContent> animateContents = new ArrayList<>();

        sectionTitleText.setVisibility(View.INVISIBLE);
        passwordEditText.setVisibility(View.INVISIBLE);

        animateContents.add(new AnimateContentBase(this.sectionTitleText));

        // When the password field's animation ends, both views become visible and focus with a
        // forced keyboard follows, which lets the listener above reveal the buttons.
        animateContents.add(new AnimateContentBase(this.passwordEditText) {
            @Override
            public Observable<Boolean> onAnimationFinished() {
                PublishSubject<Boolean> subject = PublishSubject.create();
                new Handler().post(() -> {
                    subject.onNext(true);
                    subject.onCompleted();

                    sectionTitleText.setVisibility(View.VISIBLE);
                    passwordEditText.setVisibility(View.VISIBLE);

                    if (passwordEditText.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }

                });

                return subject;
            }
        });

        new AnimationManager(getContext())
                .startAnimation(animateContents);

        // hide the email layout
        emailLayout.setVisibility(View.GONE);

        setupPasswordLayout();

        // Re-enables input and hides the progress bar, undoing any earlier disabled state.
        setViewsEnabled(true);
    }

    protected void setupPasswordLayout() {
        // Sets the send button's click handler for the password step: an empty password shows an
        // error, otherwise the login uses the email field's current text.
        this.send.setOnClickListener(v -> {

            if(TextUtils.isEmpty(passwordEditText.getText())) {

                passwordEditText.setError(passwordEditText.getContext().getString(R.string.type_password));
                passwordEditText.requestFocus();

            } else {
                sendLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
            }

        });

        this.forgotTextView.setOnClickListener(v -> forgotPassword());

        accessProblemPasswordPassword.setOnClickListener(v -> accessProblem());

        this.passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                send.performClick();
                return true;
            }
            return false;
        });

        sectionTitleText.setText(getPasswordLayoutTitle());
        send.setText(getPasswordLayoutButtonTitle());
    }

    protected String getPasswordLayoutTitle() {
        return authenticationMethods == null ?
                getString(R.string.login_email_password_title) :
                authenticationMethods.getName().toUpperCase();
    }

    protected String getPasswordLayoutButtonTitle() {
        return getString(R.string.login_email_password_button_title);
    }

    private void sendLogin(String email, String password) {
        // Without a connection, the default error is reported and no request is made.
        if (!AppUtils.isNetworkConnected(getContext())) {
            onError(new Throwable(), getString(R.string.error_default));
        } else {

            // Input, send and back are disabled while the request runs; onError or a later success
            // path handles them after that.
            setViewsEnabled(false);

            // The subscription is kept in the shared subscriptions list; a successful login emits
            // the user to onSubscribeUserLogin.
            subscriptions.add(Repository.with()
                    .forUser()
                    .login(email, password)
                    .subscribe(this::onSubscribeUserLogin, throwable -> onError(throwable, getString(R.string.error_default))));

        }
    }

    protected void forgotPassword() {
        if (!AppUtils.isNetworkConnected(getContext())) {
            onError(new Throwable(), getString(R.string.error_default));
        } else {
            setViewsEnabled(false);

            subscriptions.add(Repository.with()
                    .forUser()
                    .resetPassword(emailEditText.getText()
                            .toString(), 19)
                    .subscribe(this::onSubscribeUserResetPassword, throwable -> onError(throwable, getString(R.string.error_default))));
        }
    }


    public void onError(Throwable throwable, String message) {
        // Views are re-enabled before the host activity shows the error.
        setViewsEnabled(true);

        ((StartBaseActivity) getActivity()).onError(throwable, message);
    }

    public String getDefaultSuccessMsg() {
        return getString(R.string.login_email_success);
    }

    private void onSubscribeUserLogin(User user) {
        // A missing user, or a listener already cleared by onDetach, ends the flow with no
        // message.
        if(user == null || onFragmentInteractionListener == null) {
            return;
        }

        // Success is reported only after the token is stored and a sync reports true; a false sync
        // result is reported as an error.
        subscriptions.add(ContextInfo.getInstance()
                .getUserManager().setUserToken(user.getToken())
                .subscribe(onTokenUpdate(() -> {
                    showMessage(getDefaultSuccessMsg());
                    onFragmentInteractionListener.onLoginSuccess(authenticationMethods);
                }), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable, getString(R.string.error_default));
                    }
                }));

    }

    /**
     * The value emitted by the token update is not checked; sync starts whenever the token call
     * emits, and its result goes to onSyncSubscribe.
     */
    private Action1<Boolean> onTokenUpdate(Runnable runnable) {
        return updated -> subscriptions.add(ContextInfo.getInstance().getSyncManager().sync()
            .subscribe(onSyncSubscribe(runnable), throwable -> onError(throwable, getString(R.string.error_default))));
    }

    private Action1<Boolean> onSyncSubscribe(Runnable runnable) {
        return synced -> {
            // A runnable given as null is skipped, so a true sync then does nothing more.
            if (!synced) onError(new Throwable(), getString(R.string.error_default));
            else if (runnable != null) runnable.run();
        };
    }

    protected void onSubscribeUserResetPassword(Boolean aBoolean) {

        // The result may arrive off the main thread, so handling moves to the UI thread.
        getActivity().runOnUiThread(() -> {

            // A false result changes nothing here.
            if(aBoolean) {

                if(onFragmentInteractionListener != null) {
                    onFragmentInteractionListener.showProgressBar();
                }

                // The progress bar stays visible behind the dialog, and pressing OK re-enables the
                // views, which hides it.
                UiUtils.showDialog(getActivity(),
                        R.string.login_email_reset_password_title,
                        R.string.login_email_reset_password_msg,
                        R.string.ok,
                        () -> setViewsEnabled(true)
                );
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentListener; any other host gets a RuntimeException on
        // attach.
        if (context instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same check for the Activity overload, so the listener is set whichever attach callback
        // runs.
        if (activity instanceof OnFragmentListener) {
            onFragmentInteractionListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * True hides the progress bar; false shows it and hides the keyboard. In both cases send
     * clickability, the host's back handling and both fields follow the same value.
     */
    protected void setViewsEnabled(boolean value) {
        if (value) {
            if (onFragmentInteractionListener != null) onFragmentInteractionListener.hideProgressBar();
        } else {
            if (onFragmentInteractionListener != null) onFragmentInteractionListener.showProgressBar();
            hideKeyboard();
        }

        send.setClickable(value);

        ((StartBaseActivity) getActivity())
                .setBackDisabled(!value);

        emailEditText.setEnabled(value);
        passwordEditText.setEnabled(value);
    }

    @Override
    public boolean onBackPressed() {

        // On the password step, the password is cleared and the email step is rebuilt; returning
        // true tells the host the press was handled.
        if(!isEmailLayout) {
            isEmailLayout = true;
            passwordEditText.setText("");
            passwordEditText.setError(null);
            onShowCorrectLayout(isEmailLayout);
            return true;
        }

        // On the email step the progress bar is hidden and false lets the host go back.
        if(onFragmentInteractionListener != null)
            onFragmentInteractionListener.hideProgressBar();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so results that arrive after detach do not reach the old host;
        // onSubscribeUserLogin and setViewsEnabled check for null.
        onFragmentInteractionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment pauses.
        hideKeyboard();
    }

}
