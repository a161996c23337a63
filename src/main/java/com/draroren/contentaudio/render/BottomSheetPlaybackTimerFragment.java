/*
 * Bottom-sheet dialog for choosing a playback timer in minutes, built like the speed sheet and
 * reusing its adapter with a timer string-array. The current timer from the arguments pre-selects
 * the matching row. Tapping a row parses its minutes and passes them to the host listener, the
 * disable row sends -1, and the OK button only closes the sheet. The host must implement
 * OnChangePlaybackTimerListener.
 */
package com.draroren.contentaudio.render;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.draroren.contentaudio.R;
import com.draroren.contentaudio.adapter.BottomSheetPlaybackSpeedAdapter;

public class BottomSheetPlaybackTimerFragment extends BottomSheetDialogFragment {

    private static final String EXTRA_ACTUAL_PLAYBACK_TIMER = "actualPlaybackTimer";

    private OnChangePlaybackTimerListener callbackListener;

    /**
     * Value 1 is used when no argument is given; zero or below hides the disable row.
     */
    private int actualPlaybackTimer = 1;

    private RecyclerView recyclerView;

    private View root;

    private Button okButton;

    private View disableItem;

    public BottomSheetPlaybackTimerFragment() {
    }

    public static BottomSheetPlaybackTimerFragment newInstance(int actualPlaybackTimer) {
        BottomSheetPlaybackTimerFragment fragment = new BottomSheetPlaybackTimerFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_ACTUAL_PLAYBACK_TIMER, actualPlaybackTimer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectExtras();
    }

    private void injectExtras() {
        if (getArguments() != null){
            // Runs in onCreate so the value is ready before onViewCreated decides row selection
            // and disable-row visibility.
            actualPlaybackTimer = getArguments().getInt(EXTRA_ACTUAL_PLAYBACK_TIMER, 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_bottom_sheet_playback_timer, container);
        recyclerView = root.findViewById(R.id.list);
        okButton = root.findViewById(R.id.ok_button);
        disableItem = root.findViewById(R.id.disable_item);
        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expands the sheet fully each time it starts, through the behavior attached to root's
        // parent.
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(((View) root.getParent()));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        BottomSheetPlaybackSpeedAdapter adapter = new BottomSheetPlaybackSpeedAdapter(getResources().getStringArray(R.array.playback_timer_options), getActualSelectedPosition(), item -> {
            // Keeps the text before the first " min.", so a label such as 15 min. yields 15. A
            // label lacking that suffix makes indexOf return -1, and substring then throws.
            actualPlaybackTimer = Integer.parseInt(item.substring(0, item.indexOf(" min.")));
            callbackListener.onChangePlaybackTimer(actualPlaybackTimer);
            dismiss();
        });
        recyclerView.setAdapter(adapter);

        // Closes without calling the listener, so the host keeps its previous timer.
        okButton.setOnClickListener(v -> dismiss());

        // The disable row is offered only while a positive timer is set.
        if (actualPlaybackTimer > 0){
            disableItem.setVisibility(View.VISIBLE);
        }else{
            disableItem.setVisibility(View.GONE);
        }

        disableItem.setOnClickListener(v -> {
            // Sends -1 instead of a minute count and closes; actualPlaybackTimer itself is left
            // unchanged.
            callbackListener.onChangePlaybackTimer(-1);
            dismiss();
        });

    }

    private int getActualSelectedPosition() {

        String[] items = getResources().getStringArray(R.array.playback_timer_options);
        for (int i = 0; i < items.length; i++){
            // Matches the number directly followed by " min.", so a timer of 5 picks the first
            // label containing 5 min.; -1 is returned when none matches, which leaves every row
            // unselected.
            if (items[i].contains(actualPlaybackTimer + " min.")){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            callbackListener = (OnChangePlaybackTimerListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnChangePlaybackTimerListener");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same cast as the Activity overload, so whichever attach callback runs, a host
            // lacking the interface fails here with a descriptive ClassCastException.
            callbackListener = (OnChangePlaybackTimerListener) context;
        } catch (final ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement OnChangePlaybackTimerListener");
        }
    }


    public interface OnChangePlaybackTimerListener {
        void onChangePlaybackTimer(int playbackTimer);
    }
}
