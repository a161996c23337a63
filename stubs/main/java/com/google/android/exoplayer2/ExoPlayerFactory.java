// Stand-in for ExoPlayer's ExoPlayerFactory (com.google.android.exoplayer2), which the served
// ExoPlayer 2.14 no longer has: its newSimpleInstance overload that the app calls, handed on to
// SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** A player with the given track selector and load control, on the calling thread's looper. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }
}
