package com.draroren.content.base.utils;

/**
 * Posted on the bus when a content's media starts or stops playing.
 */
public class MediaEvent {

    private final int contentId;
    private final boolean playing;

    /**
     * Both values are fixed at construction: the content whose media changed and whether it is now
     * playing.
     */
    public MediaEvent(int contentId, boolean playing) {
        this.contentId = contentId;
        this.playing = playing;
    }

    public int getContentId() {
        return contentId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
