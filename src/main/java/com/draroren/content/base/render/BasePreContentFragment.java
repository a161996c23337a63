package com.draroren.content.base.render;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.draroren.content.base.model.Content;

/**
 * Screen shown by LoadingContentActivity between the download and the content itself (a tutorial
 * or content info). The content comes in the "content" argument; onContinue hands control back to
 * the hosting activity, which then opens the content.
 */
public abstract class BasePreContentFragment extends Fragment {
    public static final String EXTRA_CONTENT = "content";

    /**
     * Implemented by the activity that hosts the fragment, to be told when the fragment is done.
     */
    public interface OnBasePreContentFinishListener {
        void onFinishPreContent();
    }

    protected Content content;
    private OnBasePreContentFinishListener onFinishListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity takes precedence over a parent fragment; if neither implements the
        // listener, onContinue does nothing.
        if (context instanceof OnBasePreContentFinishListener) {
            onFinishListener = (OnBasePreContentFinishListener) context;
        } else if (getParentFragment() instanceof OnBasePreContentFinishListener) {
            onFinishListener = (OnBasePreContentFinishListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(EXTRA_CONTENT)) {
            // Needed so that the class of the Parcelable content can be found when it is read from
            // the arguments.
            arguments.setClassLoader(getClass().getClassLoader());
            content = arguments.getParcelable(EXTRA_CONTENT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment no longer calls into its old host.
        onFinishListener = null;
    }

    /**
     * Leaves the pre-content screen: the host opens the content. Does nothing once detached.
     */
    protected void onContinue() {
        if (onFinishListener != null) {
            onFinishListener.onFinishPreContent();
        }
    }
}
