package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped target of a link content: the target type as a string (read with TARGET_TYPE.getEnum)
 * and where it leads.
 */
public class TargetResponsePayload {

    /**
     * This stays a raw string and is null when absent. Callers convert it with
     * TARGET_TYPE.getEnum.
     */
    @SerializedName("type")
    private final String type;

    @SerializedName("destination")
    private final String destination;

    public TargetResponsePayload(String type, String destination) {
        this.type = type;
        this.destination = destination;
    }

    public String getType() {
        return type;
    }

    public String getDestination() {
        return destination;
    }
}
