/*
 * Provides a bottom-sheet dialog for speech playback, built through newInstance with a cover path
 * that onCreate reads back from the arguments. When attached, it casts its host to
 * OnTTTSChangeListener, so a host that lacks that interface fails at attach time rather than
 * later. The interface declares the callbacks the host receives: play/pause, previous, next and
 * playback-speed changes. The content view is inflated from the TTS bottom-sheet layout.
 */
package com.draroren.epublib.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draroren.epublib.R;

public class BottomSheetTTSFragment extends BottomSheetDialogFragment {

    private OnTTTSChangeListener callbackListener;

    private static final String EXTRA_ACTUAL_COVER_PATH = "actualCoverPath";

    private String actualCover;

    private ImageView coverImageView;
    private ImageView previousImageView;
    private ImageView nextImageView;
    private ImageView backImageView;
    private ImageView playPauseImageView;
    private AppCompatTextView pagesTextView;
    private AppCompatTextView textInSpeechTextView;
    private AppCompatTextView playbackSpeedTextView;

    /**
     * Passing the path through the arguments Bundle, not a constructor, keeps it across the
     * framework's recreation of the fragment.
     */
    public static BottomSheetTTSFragment newInstance(final String actualCover) {
        final BottomSheetTTSFragment fragment = new BottomSheetTTSFragment();
        final Bundle extras = new Bundle();
        extras.putString(EXTRA_ACTUAL_COVER_PATH, actualCover);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectExtras();
    }

    private void injectExtras() {
        // Arguments are null when the fragment is built without newInstance, and then actualCover
        // stays null.
        if (getArguments() != null) {
            actualCover = getArguments().getString(EXTRA_ACTUAL_COVER_PATH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_epub_bottom_sheet_tts, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is wrapped so the rethrown exception names the host that failed it.
            callbackListener = (OnTTTSChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangePlaybackSpeedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbackListener = (OnTTTSChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangePlaybackSpeedListener");
        }
    }

    /**
     * onChangePlaybackSpeed receives the chosen speed as a float.
     */
    public interface OnTTTSChangeListener {
        void onPlayPauseClicked();
        void onPreviousClicked();
        void onNextClicked();
        void onChangePlaybackSpeed(final float speed);
    }
}
