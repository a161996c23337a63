/*
 * Wraps the JSON levels array as a list of LevelResponsePayload entries. The getter returns the
 * list as-is, with no conversion to a domain model.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LevelsResponsePayload {

    @SerializedName("levels")
    private final List<LevelResponsePayload> levelResponsePayload;

    public LevelsResponsePayload(List<LevelResponsePayload> levelResponsePayload) {
        this.levelResponsePayload = levelResponsePayload;
    }

    public List<LevelResponsePayload> getLevelResponsePayload() {
        return levelResponsePayload;
    }
}
