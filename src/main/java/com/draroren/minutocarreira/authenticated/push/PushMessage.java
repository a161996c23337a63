/*
 * Holds one incoming push after its data map has been read. The string constants are the keys
 * looked up in that map, and every field is final, fixed at construction.
 */
package com.draroren.minutocarreira.authenticated.push;

import br.com.melrario.contextfeatured.model.values.FEATURED_ACTION_TYPE;

public class PushMessage {

    public static final String ID = "push_id";
    public static final String TITLE = "title";
    public static final String IMAGE = "image";
    public static final String MESSAGE = "message";
    /**
     * The target and its id are passed to StartActivity as intent extras when the notification is
     * tapped.
     */
    public static final String TARGET = "action";
    public static final String TARGET_ID = "content_id";
    private final String id;
    private final String title;
    private final String message;
    private final String imageUrl;
    private final FEATURED_ACTION_TYPE target;
    /**
     * Zero when the push carried no content_id.
     */
    private final int targetId;

    public PushMessage(String id, String title, String message, String imageUrl, FEATURED_ACTION_TYPE target, int targetId) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.target = target;
        this.targetId = targetId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTargetId() {
        return targetId;
    }

    public FEATURED_ACTION_TYPE getTarget() {
        return target;
    }
}
