package com.draroren.minutocarreira.initializer.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * Base for the start-flow fragments: shared keyboard and toast helpers, a back-press hook the
 * host activity can query, and the requests a screen listens to while attached.
 */
public class BaseFragment extends Fragment {

  /** Requests the screen listens to; they are no longer listened to once it is detached. */
  protected final CompositeSubscription subscriptions = new CompositeSubscription();

  @Override
  public void onDetach() {
    super.onDetach();
    subscriptions.clear();
  }

  /**
   * Does nothing when detached or when no view has focus, since the window token comes from the
   * focused view.
   */
  public void hideKeyboard() {
    if (getActivity() != null) {
      View view = getActivity().getCurrentFocus();
      if (view != null) {
        InputMethodManager imm =
            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

  /**
   * Posts to the UI thread so callers on background threads can use it; null or empty messages
   * show no toast.
   */
  public void showMessage(String msg) {
    final FragmentActivity activity = getActivity();
    if (activity == null) return;
    activity
        .runOnUiThread(
            () -> {
              if (msg != null && !msg.isEmpty()) Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            });
  }

  /**
   * Passes a back press to the host activity; does nothing once the fragment is detached, as it
   * may be by the time a delayed toolbar back runs.
   */
  public void activityBackPressed() {
    final FragmentActivity activity = getActivity();
    if (activity != null) activity.onBackPressed();
  }

  /**
   * Returning false lets the host apply its default back handling; subclasses return true to
   * consume the press.
   */
  public boolean onBackPressed() {
    return false;
  }
}
