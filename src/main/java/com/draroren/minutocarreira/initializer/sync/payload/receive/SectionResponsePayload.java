/*
 * Describes one section from JSON and converts it one-to-one into a Section model. A section has
 * an id, name, icon, action and action parameters, a display order, a badge counter, a root flag
 * and the ids of its sub-sections.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.flavor.model.Section;

import java.util.List;

public class SectionResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("icon")
    private final String icon;

    @SerializedName("action")
    private final String action;

    /**
     * The JSON key action-params contains a hyphen and cannot be a Java identifier, so the
     * annotation carries the exact key.
     */
    @SerializedName("action-params")
    private final String actionParam;

    @SerializedName("order")
    private final int order;

    @SerializedName("badgeCounter")
    private final int badgeCounter;

    @SerializedName("root")
    private final boolean root;

    /**
     * Sub-sections are referenced by integer id, not as nested objects, and the list goes to
     * Section exactly as received.
     */
    @SerializedName("subSections")
    private final List<Integer> subSectionsList;

    public SectionResponsePayload(int id, String name, String icon, String action, String actionParam, int order, int badgeCounter, boolean root, List<Integer> subSectionsList) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.action = action;
        this.actionParam = actionParam;
        this.order = order;
        this.badgeCounter = badgeCounter;
        this.root = root;
        this.subSectionsList = subSectionsList;
    }

    public Section toObject() {
        return new Section(
            id,
            name,
            icon,
            action,
            actionParam,
            order,
            badgeCounter,
            root,
            subSectionsList
        );
    }

}
