/*
 * Bottom-sheet dialog that lets the user pick a playback speed from a string-array resource and
 * reports the choice to its host. The starting speed arrives through the fragment arguments and is
 * matched against the labels to pre-select a row. A tap parses the label back into a float, calls
 * the host listener and closes the sheet. The host activity or context must implement
 * OnChangePlaybackSpeedListener, which onAttach enforces by casting.
 */
package com.draroren.contentaudio.render;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draroren.contentaudio.R;
import com.draroren.contentaudio.adapter.BottomSheetPlaybackSpeedAdapter;

public class BottomSheetPlaybackSpeedFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key shared by newInstance and injectExtras.
     */
    private static final String EXTRA_ACTUAL_PLAYBACK_SPEED = "actualPlaybackSpeed";

    private OnChangePlaybackSpeedListener callbackListener;

    /**
     * Stays 1.0 when no arguments are set or the key is missing.
     */
    private float actualPlaybackSpeed = 1.0f;

    private RecyclerView recyclerView;

    private View root;

    public BottomSheetPlaybackSpeedFragment() {
    }

    public static BottomSheetPlaybackSpeedFragment newInstance(float actualPlaybackSpeed) {
        BottomSheetPlaybackSpeedFragment fragment = new BottomSheetPlaybackSpeedFragment();
        Bundle args = new Bundle();
        args.putFloat(EXTRA_ACTUAL_PLAYBACK_SPEED, actualPlaybackSpeed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here so the speed is set before onViewCreated uses it to choose the
        // selected row.
        injectExtras();
    }

    private void injectExtras() {
        if (getArguments() != null){
            actualPlaybackSpeed = getArguments().getFloat(EXTRA_ACTUAL_PLAYBACK_SPEED, 1.0f);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_bottom_sheet_playback_speed, container);
        recyclerView = root.findViewById(R.id.list);

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expands the sheet through the behavior of root's parent view, so it opens fully each
        // time it starts.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(((View) root.getParent()));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        BottomSheetPlaybackSpeedAdapter adapter = new BottomSheetPlaybackSpeedAdapter(getResources().getStringArray(R.array.playback_speed_options), getActualSelectedPosition(), item -> {
            // Takes the text before the first x as the number, so a label such as 1.5x parses to
            // 1.5f. Each label must hold an x preceded only by the number, or parsing throws.
            actualPlaybackSpeed = Float.parseFloat(item.substring(0, item.indexOf("x")));
            callbackListener.onChangePlaybackSpeed(actualPlaybackSpeed);
            dismiss();
        });
        recyclerView.setAdapter(adapter);
    }

    private int getActualSelectedPosition() {

        String[] items = getResources().getStringArray(R.array.playback_speed_options);
        for (int i = 0; i < items.length; i++){
            // Converting the float to a string always gives at least one decimal, so 1.0f becomes
            // 1.0 and matches a 1.0x label. The 0x variant also matches two-decimal labels, so
            // 1.5f matches 1.50x. The first match wins, and -1 leaves no row selected.
            if (items[i].contains(actualPlaybackSpeed + "x") || items[i].contains(actualPlaybackSpeed + "0x")){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            // Older lifecycle callback; both overloads make the same cast, so the listener is set
            // whichever one the platform calls.
            callbackListener = (OnChangePlaybackSpeedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnChangePlaybackSpeedListener");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbackListener = (OnChangePlaybackSpeedListener) context;
        } catch (final ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement OnChangePlaybackSpeedListener");
        }
    }


    public interface OnChangePlaybackSpeedListener {
        void onChangePlaybackSpeed(float playbackSpeed);
    }
}
