/*
 * Runs the final account-creation screen: the user enters an email, a password and a confirmation,
 * and the form is sent with the token, document and MSISDN passed in as fragment arguments. On
 * creation the email is pre-filled from the stored user, and the title, fields and send button are
 * animated in. A submit checks the confirmation locally, then calls the user repository's
 * register. On success the returned token is stored and a sync is run, and the host is notified
 * only when the sync emits true. Every failure path shows a message and re-enables the form, and
 * the host activity must implement OnFragmentListener or attaching throws.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.repository.services.SERVICES_ERROR;
import com.draroren.content.base.repository.services.ServicesErrorException;
import com.draroren.content.base.utils.DialogUtils;
import com.draroren.content.base.utils.ImageUtil;
import com.draroren.contextuserb2c.model.User;
import com.draroren.contextuserb2c.repository.Repository;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.animation.AnimateContent;
import com.draroren.minutocarreira.animation.AnimateContentBase;
import com.draroren.minutocarreira.animation.AnimationManager;
import com.draroren.minutocarreira.custom.StartActivity;
import com.draroren.minutocarreira.custom.ValidationPolicy;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class CompleteRegistrationFragment extends BaseFragment {
  protected View root;
  protected AppCompatEditText emailEditText;
  protected AppCompatEditText passwordEditText;
  /**
   * Set in onAttach and nulled in onDetach, so every use checks for null because network callbacks
   * can arrive after the fragment has been detached.
   */
  private OnFragmentListener onFragmentInteractionListener;
  protected View completeRegistrationLayout;
  protected AppCompatEditText passwordConfirmationEditText;
  protected TextInputLayout passwordConfirmationLayout;
  protected AppCompatTextView send;
  protected Toolbar toolbar;
  protected AppCompatTextView sectionTitleText;
  protected AppCompatTextView sectionSubTitleText;
  protected View emailTextLayout;
  protected View passwordTextLayout;
  protected View passwordConfirmationTextLayout;
  /**
   * When false, onBackPressed consumes the back press and re-shows the registration form instead
   * of letting the activity go back.
   */
  protected boolean isRegistrationLayout;
  private String userToken;
  private String userMsisdn;
  private String userDocument;

  /**
   * These keys are shared by newInstance and injectExtras; renaming one side only leaves the
   * matching field null.
   */
  private static final String TARGET_USER_TOKEN = "targetUserToken";
  private static final String TARGET_USER_MSISDN = "targetUserMsisdn";
  private static final String TARGET_USER_DOCUMENT = "targetUserDocument";

  /**
   * Values travel as fragment arguments rather than constructor fields, so they are available
   * again when the framework recreates the fragment.
   */
  public static CompleteRegistrationFragment newInstance(
      String targetUserToken, String userDocument, String targetUserMsisdn) {
    CompleteRegistrationFragment fragment = new CompleteRegistrationFragment();
    Bundle bundle = new Bundle();
    bundle.putString(TARGET_USER_TOKEN, targetUserToken);
    bundle.putString(TARGET_USER_DOCUMENT, userDocument);
    bundle.putString(TARGET_USER_MSISDN, targetUserMsisdn);
    fragment.setArguments(bundle);
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // injectViews must run before init, because init and the methods it calls dereference the view
    // fields without null checks.
    View view = inflater.inflate(getLayout(), container, false);
    injectViews(view);
    injectExtras();
    init();
    return view;
  }

  private void injectViews(View view) {
    root = view.findViewById(R.id.root);
    emailEditText = view.findViewById(R.id.email_edit_text);
    passwordEditText = view.findViewById(R.id.password_edit_text);
    completeRegistrationLayout = view.findViewById(R.id.complete_registration_layout);
    passwordConfirmationEditText = view.findViewById(R.id.password_confirm_edit_text);
    send = view.findViewById(R.id.send);
    toolbar = view.findViewById(R.id.toolbar);
    sectionTitleText = view.findViewById(R.id.text_section_title);
    sectionSubTitleText = view.findViewById(R.id.text_section_subtitle);
    emailTextLayout = view.findViewById(R.id.email_login_layout);
    passwordTextLayout = view.findViewById(R.id.password_login_layout);
    passwordConfirmationTextLayout = view.findViewById(R.id.password_confirm_login_layout);
    passwordConfirmationLayout = view.findViewById(R.id.password_confirm_layout);
  }

  /**
   * A missing key leaves the field at its previous value; a key stored with a null value still
   * assigns null.
   */
  protected void injectExtras() {
    Bundle extras = getArguments();
    if (extras != null) {
      if (extras.containsKey(TARGET_USER_TOKEN)) userToken = extras.getString(TARGET_USER_TOKEN);
      if (extras.containsKey(TARGET_USER_DOCUMENT))
        userDocument = extras.getString(TARGET_USER_DOCUMENT);
      if (extras.containsKey(TARGET_USER_MSISDN))
        userMsisdn = extras.getString(TARGET_USER_MSISDN);
    }
  }

  private void initToolbar() {
    Drawable closeIcon = ContextCompat.getDrawable(getContext(), R.drawable.icone_fechar);
    // mutate() gives this drawable its own state, so the colour filter does not tint other uses of
    // the same resource.
    closeIcon.mutate();
    closeIcon.setColorFilter(
        ContextCompat.getColor(getContext(), R.color.default_nav_tint_color), PorterDuff.Mode.SRC_ATOP);
    toolbar.setNavigationIcon(closeIcon);
    toolbar.setTitle("");
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    setHasOptionsMenu(true);

    toolbar.setNavigationOnClickListener(
        v -> {
          // The keyboard is hidden first and the back press is delayed 150 ms; activityBackPressed
          // does nothing if the fragment is detached by then.
          hideKeyboard();
          toolbar.postDelayed(this::activityBackPressed, 150);
        });
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.menu_complete_registration, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Only the help item is handled; returning false for any other item lets the activity or other
    // fragments handle it.
    boolean result = false;
    switch (item.getItemId()) {
      case R.id.help_menu:
        result = true;
        DialogUtils.showDialog(
            getActivity(),
            getString(R.string.complete_registration_alert_title),
            getString(R.string.complete_registration_alert_msg),
            getString(R.string.ok));
        break;
    }
    return result;
  }

  private void init() {
    // This changes the host activity's window, so the background colour stays after this fragment
    // is gone.
    getActivity()
        .getWindow()
        .setBackgroundDrawableResource(R.color.default_secondary_color);

    ImageUtil.setCursorColor(
        emailEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));
    ImageUtil.setCursorColor(
        passwordEditText, ContextCompat.getColor(getContext(), R.color.default_tertiary_color));
    ImageUtil.setCursorColor(
        passwordConfirmationEditText,
        ContextCompat.getColor(getContext(), R.color.default_tertiary_color));

    autoFillFields();

    initToolbar();

    // The Done action on the last field runs the same register() that the send button triggers
    // through ValidationPolicy.
    passwordConfirmationEditText.setOnEditorActionListener(
        (v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            register();
            return true;
          }
          return false;
        });
    isRegistrationLayout = true;

    passwordConfirmationEditText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void afterTextChanged(Editable editable) {
            // register() hides the end icon when it shows an error, and any new edit brings the
            // icon back.
            passwordConfirmationLayout.setEndIconVisible(true);
          }
        });

    onShowCorrectLayout(isRegistrationLayout);
  }

  private void autoFillFields() {
    /** End User info */
    User user = (User) ContextInfo.getInstance().getUserManager().getUser();
    // The stored email is encrypted, so it is decrypted before display; nothing is filled when
    // there is no user or the email is empty.
    if (user != null && !TextUtils.isEmpty(user.getEmail())) {
      String decryptedEmail =
              ContextInfo.getInstance().getSecurityManager().decryptAsymData(user.getEmail());
      emailEditText.setText(decryptedEmail);
    }
  }

  /**
   * Hides every animated element and cancels any running animation, then posts the reveal so it
   * runs on a later pass of the message loop; with false everything stays hidden.
   */
  protected void onShowCorrectLayout(boolean registration) {

    sectionTitleText.clearAnimation();
    sectionTitleText.setVisibility(View.GONE);
    sectionSubTitleText.clearAnimation();
    sectionSubTitleText.setVisibility(View.GONE);

    completeRegistrationLayout.setVisibility(View.GONE);

    emailTextLayout.setVisibility(View.GONE);
    emailTextLayout.clearAnimation();
    passwordTextLayout.setVisibility(View.GONE);
    passwordTextLayout.clearAnimation();
    passwordConfirmationTextLayout.setVisibility(View.GONE);
    passwordConfirmationTextLayout.clearAnimation();

    send.clearAnimation();
    send.setVisibility(View.GONE);

    new Handler()
        .post(
            () -> {
              if (registration) onShowRegistrationLayout();
            });
  }

  /**
   * Elements are set INVISIBLE rather than GONE so they keep their layout space while
   * AnimationManager animates them in. The list order is the order passed to the manager, and the
   * three input layouts share one entry.
   */
  private void onShowRegistrationLayout() {
    isRegistrationLayout = true;
    List<AnimateContent> contentList = new ArrayList<>();

    completeRegistrationLayout.setVisibility(View.VISIBLE);

    sectionTitleText.setVisibility(View.INVISIBLE);
    sectionSubTitleText.setVisibility(View.INVISIBLE);
    emailTextLayout.setVisibility(View.INVISIBLE);
    passwordTextLayout.setVisibility(View.INVISIBLE);
    passwordConfirmationTextLayout.setVisibility(View.INVISIBLE);
    send.setVisibility(View.INVISIBLE);

    contentList.add(new AnimateContentBase(sectionTitleText));
    contentList.add(new AnimateContentBase(sectionSubTitleText));
    contentList.add(
        new AnimateContentBase(emailTextLayout, passwordTextLayout, passwordConfirmationTextLayout));
    // The send entry's completion posts a step that emits true and completes, makes the input
    // layouts visible, then focuses email and forces the keyboard only if focus was granted and
    // the fragment is still added.
    contentList.add(
        new AnimateContentBase(send) {
          @Override
          public Observable<Boolean> onAnimationFinished() {
            PublishSubject<Boolean> publishSubject = PublishSubject.create();
            new Handler()
                .post(
                    () -> {
                      publishSubject.onNext(true);
                      publishSubject.onCompleted();
                      CompleteRegistrationFragment.this.emailTextLayout.setVisibility(View.VISIBLE);
                      CompleteRegistrationFragment.this.passwordTextLayout.setVisibility(View.VISIBLE);
                      CompleteRegistrationFragment.this.passwordConfirmationTextLayout.setVisibility(View.VISIBLE);
                      if (CompleteRegistrationFragment.this.emailEditText.requestFocus()
                          && CompleteRegistrationFragment.this.isAdded()) {
                        InputMethodManager imm =
                            (InputMethodManager)
                                CompleteRegistrationFragment.this.getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                      }
                    });
            return publishSubject;
          }
        });
    new AnimationManager(getContext()).startAnimation(contentList);

    sectionTitleText.setText(getRegistrationLayoutTitle());
    send.setText(getRegistrationLayoutButtonTitle());
    // Binds the three fields and the send view to the validation rules, with register() as the
    // action to run.
    ValidationPolicy.validateCompleteRegistration(
        emailEditText,
        passwordEditText,
        passwordConfirmationEditText,
        send,
        () -> CompleteRegistrationFragment.this.register());

    ((StartActivity) getActivity()).setBackDisabled(false);
  }

  private String getRegistrationLayoutButtonTitle() {
    return getString(R.string.complete_registration_send);
  }

  private String getRegistrationLayoutTitle() {
    return getString(R.string.fragment_complete_registration_title);
  }

  /**
   * Both local checks look only at the confirmation. If it is empty, or differs from the password
   * (for example "abc" against "abd"), the field shows an error, takes focus and hides its end
   * icon, and nothing is sent.
   */
  private void register() {
    if (TextUtils.isEmpty(passwordConfirmationEditText.getText())) {
      passwordConfirmationEditText.setError(getString(R.string.type_password_confim));
      passwordConfirmationEditText.requestFocus();
      passwordConfirmationLayout.setEndIconVisible(false);
      return;
    }
    if (!passwordConfirmationEditText
        .getText()
        .toString()
        .equals(passwordEditText.getText().toString())) {
      passwordConfirmationEditText.setError(getString(R.string.type_password_confirm_invalid));
      passwordConfirmationEditText.requestFocus();
      passwordConfirmationLayout.setEndIconVisible(false);
      return;
    }

    // The progress bar shown here is hidden later by the success callback, the error callback or
    // setViewsEnabled(true).
    if (onFragmentInteractionListener != null) onFragmentInteractionListener.showProgressBar();
    // Email and password are sent as typed, document, MSISDN and token come from the arguments,
    // and the result is handled by the success and error actions below.
    Repository.with()
        .forUser()
        .register(
            null,
            emailEditText.getText().toString(),
            passwordEditText.getText().toString(),
            userDocument,
            userMsisdn,
            19,
            userToken)
        .subscribe(saveUserOnSuccess(), saveUserOnError());
  }

  /**
   * On success the chain stores the returned token, then onTokenUpdate runs a sync, then
   * onSyncSubscribe runs the runnable. The runnable checks isAdded because any step can finish
   * after the fragment has left.
   */
  private Action1<User> saveUserOnSuccess() {
    return user ->
        ContextInfo.getInstance()
            .getUserManager()
            .setUserToken(user.getToken())
            .subscribe(
                onTokenUpdate(
                    () -> {
                      if (isAdded()) {
                        showMessage(getDefaultSuccessMsg());
                        if (onFragmentInteractionListener != null) {
                          onFragmentInteractionListener.hideProgressBar();
                          onFragmentInteractionListener.onCompleteRegistrationSuccess();
                        }
                      }
                    }),
                new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    // A failure while storing the token goes through onError with the default
                    // message, which re-enables the form.
                    if (isAdded()) onError(throwable, getString(R.string.error_default));
                  }
                });
  }

  public String getDefaultSuccessMsg() {
    return getString(R.string.register_success);
  }

  /**
   * Builds the step after the token is saved; a sync error is reported through onError only while
   * the fragment is still added.
   */
  private Action1<Boolean> onTokenUpdate(Runnable runnable) {
    return result ->
        ContextInfo.getInstance()
            .getSyncManager()
            .sync()
            .subscribe(
                onSyncSubscribe(runnable),
                throwable -> {
                  if (isAdded()) onError(throwable, getString(R.string.error_default));
                });
  }

  /**
   * Re-enabling runs on the UI thread because the callbacks may arrive on another thread, and the
   * error is then passed to the host activity; nothing happens once the fragment is detached.
   */
  public void onError(Throwable throwable, String errorMsg) {
  if (getActivity() == null) return;
  getActivity().runOnUiThread(() -> setViewsEnabled(true));
  ((StartBaseActivity) getActivity()).onError(throwable, errorMsg);
}

  /**
   * True with a runnable runs it; false while added shows the default error and re-enables the
   * views; true with a null runnable does nothing.
   */
  private Action1<Boolean> onSyncSubscribe(Runnable runnable) {
    return syncNeeded -> {
      if (syncNeeded && runnable != null) {
        runnable.run();
      } else if (!syncNeeded && isAdded()) {
        showMessage(getString(R.string.error_default));
        getActivity().runOnUiThread(() -> setViewsEnabled(true));
      }
    };
  }

  /**
   * The message defaults to no-internet. The first matching branch wins, and a service error with
   * an unmatched detail keeps the default; for example MSISDN_ALREADY_EXISTS gives the
   * MSISDN-in-use text.
   */
  private Action1<Throwable> saveUserOnError() {
    return throwable -> {
      if (isAdded()) {
        String errorMessage = getString(R.string.error_no_internet);
        if (throwable != null) {
          if (throwable instanceof ServicesErrorException) {
            ServicesErrorException servicesError = (ServicesErrorException) throwable;
            if (servicesError.getErrorDetail() == SERVICES_ERROR.USER_ALREADY_EXISTS) {
              errorMessage = getString(R.string.error_already_exists);
            } else if (servicesError.getErrorDetail() == SERVICES_ERROR.DOCUMENT_ALREADY_USED) {
              errorMessage = getString(R.string.error_document_already_used);
            } else if (servicesError.getErrorDetail() == SERVICES_ERROR.MSISDN_ALREADY_EXISTS) {
              errorMessage = getString(R.string.error_msisdn_already_used);
            } else if (servicesError.getErrorDetailString().equals("User" + ".DOCUMENT_ALREADY_USED")) {
              errorMessage = getString(R.string.error_document_already_used);
            } else if (servicesError.getErrorDetail() == SERVICES_ERROR.SUBSCRIPTION_INVALID_PIN_CODE) {
              errorMessage = getString(R.string.subscription_invalid_pin_code);
            } else if (servicesError.getErrorDetailString().contains("UNABLE_TO_SEND_MESSAGE")) {
              errorMessage = getString(R.string.error_unable_to_send_message);
            }
          } else if (throwable instanceof NetworkErrorException) {
            errorMessage = getString(R.string.error_no_internet);
          }
        }
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

        if (onFragmentInteractionListener != null) {
          onFragmentInteractionListener.hideProgressBar();
        }

        getActivity().runOnUiThread(() -> setViewsEnabled(true));
      }
    };
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement OnFragmentListener; any other host fails at attach time rather than
    // later when the listener is needed.
    if (context instanceof OnFragmentListener) {
      onFragmentInteractionListener = (OnFragmentListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    if (context instanceof OnFragmentListener) {
      onFragmentInteractionListener = (OnFragmentListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  /**
   * The progress bar is the opposite of enable: shown while disabled, hidden when enabled. Send
   * clickability, the activity's back handling and all three fields follow enable.
   */
  protected void setViewsEnabled(boolean enable) {
    if (enable) {
      if (onFragmentInteractionListener != null) {
        onFragmentInteractionListener.hideProgressBar();
      }
    } else {
      if (onFragmentInteractionListener != null) {
        onFragmentInteractionListener.showProgressBar();
      }
    }
    send.setClickable(enable);
    ((StartActivity) getActivity()).setBackDisabled(!enable);
    emailEditText.setEnabled(enable);
    passwordEditText.setEnabled(enable);
    passwordConfirmationEditText.setEnabled(enable);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Runs after the base onDetach, so pending requests stop being listened to before the listener
    // is dropped.
    onFragmentInteractionListener = null;
  }

  public interface OnFragmentListener {
    void showProgressBar();

    void hideProgressBar();

    void onCompleteRegistrationSuccess();
  }

  @Override
  public boolean onBackPressed() {
    // Returning true tells the activity the press was consumed here.
    if (!isRegistrationLayout) {
      isRegistrationLayout = true;
      onShowCorrectLayout(true);
      return true;
    }
    return false;
  }

  /**
   * Subclasses can return another layout, but it must contain every id that injectViews looks up.
   */
  protected int getLayout() {
    return R.layout.fragment_complete_registration;
  }
}
