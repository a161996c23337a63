/*
 * Shows the splash layout and, about two seconds after the view is created, tells the host
 * activity through OnFragmentListener that the splash is over. The host must implement the
 * listener: onAttach throws otherwise, and onDetach clears it. The delayed callback checks for a
 * listener both before and after its background hop, so a detached fragment notifies nobody. A
 * fair semaphore with one permit gates the notification. onPause takes the permit on a background
 * thread and onResume returns it when none is free, so a notification that comes due while the
 * fragment is paused waits in the background until it resumes.
 */
package com.draroren.minutocarreira.initializer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.minutocarreira.R;

import java.util.concurrent.Semaphore;

public class SplashFragment extends BaseFragment {

    /**
     * Delay in milliseconds before the splash-finished callback is scheduled to run: 2000 ms, or
     * two seconds.
     */
    private static final int SPLASH_TIMEOUT = 2000;
    private OnFragmentListener onFragmentListener;
    private final Semaphore semaphore = new Semaphore(1, true);

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment.
     */
    private Handler handler = new Handler();

    public SplashFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SplashFragment.
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        init();

        return view;
    }

    private void init() {
        // On the handler thread the listener is checked first. A background task then acquires the
        // permit, posts the notification back through the handler and releases the permit right
        // away. The release follows the post, not the callback itself.
        handler.postDelayed(() -> {
            if (this.onFragmentListener != null) {
                BackgroundExecutor.execute(() -> {
                    try {
                        semaphore.acquire();
                        handler.post(() -> {
                            // The field is read once into a local so that a detach between the
                            // check and the call cannot turn it null mid-call.
                            OnFragmentListener listener = onFragmentListener;
                            if (listener != null) {
                                listener.onSplashFinished();
                            }
                        });
                        semaphore.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }, SPLASH_TIMEOUT);
    }

    /**
     * This interface must be implemented by activities that contain the
     * {@link SplashFragment} to allow an interaction in this fragment to be
     * communicated to the activity and potentially other fragments
     * contained in that activity.
     */
    public interface OnFragmentListener {
        void onSplashFinished();
    }

    @Override
    public void onPause() {
        super.onPause();
        BackgroundExecutor.execute(() -> {
            try {
                semaphore.acquire(); 
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        BackgroundExecutor.execute(() -> {
            // Releases only when no permit is free, so the count never goes above one even when
            // onResume runs with no prior onPause, as on the first resume.
            if (semaphore.availablePermits() == 0) {
                semaphore.release();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentListener) {
            onFragmentListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentListener) {
            onFragmentListener = (OnFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a delayed splash callback that is still pending skips the notification.
        onFragmentListener = null;
    }
}
