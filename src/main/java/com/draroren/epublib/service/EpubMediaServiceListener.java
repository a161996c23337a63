/*
 * Declares the playback operations a media service offers: preparing from an integer-to-string map
 * with title, author and index, then play, pause, stop, skipping and speed control.
 */
package com.draroren.epublib.service;

import java.util.Map;

public interface EpubMediaServiceListener {

    void prepareFromMap(Map<Integer, String> mMap, String title, String author, int index);

    void initializeMediaController(float speed, EpubMediaControllerCallback callback);

    void skipToNext();

    void skipToPrevious();

    void skipToNextParagraph();

    void skipToPreviousParagraph();

    void play(int index);

    void play();

    void pause();

    void stop();

    void setPlaybackSpeed(float speed);
}
