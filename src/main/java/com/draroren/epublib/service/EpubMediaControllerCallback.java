/*
 * Receives the playback state changes a media controller reports.
 */
package com.draroren.epublib.service;

import android.support.v4.media.session.PlaybackStateCompat;

public interface EpubMediaControllerCallback {
    void onPlaybackStateChanged(PlaybackStateCompat state);
}
