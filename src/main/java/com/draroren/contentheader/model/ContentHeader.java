package com.draroren.contentheader.model;

import com.draroren.content.base.model.ContentTask;
import com.draroren.content.base.values.CONTENT_STATUS;

/**
 * A list header put in front of a run of tasks that share a status; it carries the status and
 * how many tasks follow it, and is never stored.
 */
public class ContentHeader extends ContentTask {

    public static final String TYPE = "HEADER";

    private final int count;

    /**
     * count is stored as given and is not checked against the tasks that follow. The type is
     * always TYPE.
     */
    public ContentHeader(CONTENT_STATUS status, int count) {
        super(TYPE, status);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
