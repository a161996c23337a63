/*
 * Represents one featured block from JSON, with nested sub-item payloads and section ids, and
 * converts it into a Featured model. Conversion runs through a private static toObject. It maps
 * each sub-item through that item's own toObject and resolves the type string with
 * FEATURED_CASE_TYPE.getEnum. The id, title, section list and action pass straight through.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.melrario.contextfeatured.model.FeaturedItem;
import br.com.melrario.contextfeatured.model.values.FEATURED_CASE_TYPE;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class FeaturedResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("title")
    private final String title;

    @SerializedName("type")
    private final String type;

    @SerializedName("subItems")
    private final List<FeaturedItemResponsePayload> featuredItemResponsePayloadList;

    /**
     * Section ids stay a list of integers and go to Featured as the same list reference, with no
     * conversion.
     */
    @SerializedName("sections")
    private final List<Integer> sectionList;

    @SerializedName("action")
    private final String action;

    FeaturedResponsePayload(int id, String title, String type, List<FeaturedItemResponsePayload> featuredItemResponsePayloadList, List<Integer> sectionList, String action) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.featuredItemResponsePayloadList = featuredItemResponsePayloadList;
        this.sectionList = sectionList;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<Integer> getSectionList() {
        return sectionList;
    }

    public String getAction() {
        return action;
    }

    public List<FeaturedItemResponsePayload> getFeaturedItemResponsePayloadList() {
        return featuredItemResponsePayloadList;
    }

    // ----- private methods

    private static Featured toObject(FeaturedResponsePayload payload) {

        // The public toObject always passes this, so within the shown code the guard only matters
        // for direct calls made inside the class.
        if (payload == null) {
            return null;
        }

        // Stays null when subItems is absent, so Featured receives null rather than an empty list.
        // An empty subItems array yields an empty list.
        List<FeaturedItem> featuredItems = null;

        if (payload.getFeaturedItemResponsePayloadList() != null) {

            featuredItems = new ArrayList<>();

            // Items keep their JSON order. A null element would throw NullPointerException when
            // its toObject is called.
            for (FeaturedItemResponsePayload featuredItemResponsePayload : payload.getFeaturedItemResponsePayloadList()) {
                featuredItems.add(
                        featuredItemResponsePayload.toObject()
                );
            }

        }

        return new Featured(
                payload.getId(),
                payload.getTitle(),
                FEATURED_CASE_TYPE.getEnum(payload.getType()),
                featuredItems,
                payload.getSectionList(),
                payload.getAction()
        );
    }

    // ----- public methods

    public Featured toObject() {
        return toObject(this);
    }

}
