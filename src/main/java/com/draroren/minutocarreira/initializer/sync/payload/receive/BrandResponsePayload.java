/*
 * Carries one brand as parsed from the sync response and turns it into the app's Brand model.
 * toObject passes every field to the Brand constructor in declaration order and keeps no reference
 * to the result, so each call builds a new Brand. The annotations give the JSON keys that fill the
 * fields, and the payload holds no other logic.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import com.google.gson.annotations.SerializedName;
import com.draroren.minutocarreira.authenticated.brand.Brand;

import java.util.List;

/**
 * Gson-mapped brand (publisher of periodicals) with the ids of its sections and categories; the
 * id lists are passed on as received, null when absent.
 */
public class BrandResponsePayload {

    @SerializedName("id")
    private final int id;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("image")
    private final String image;

    @SerializedName("order")
    private final int order;

    /**
     * The JSON keys and field names differ for the two id lists: "sections" fills sectionList and
     * "categories" fills categoriesList.
     */
    @SerializedName("sections")
    private final List<Integer> sectionList;

    @SerializedName("categories")
    private final List<Integer> categoriesList;

    public BrandResponsePayload(int id, String name, String description, String image, int order, List<Integer> sectionList, List<Integer> categoriesList) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.order = order;
        this.sectionList = sectionList;
        this.categoriesList = categoriesList;
    }

    /**
     * The two lists are handed over without a null check, so a brand whose JSON lacks them reaches
     * Brand with null lists.
     */
    public Brand toObject() {
        return new Brand(id, name, description, image, order, sectionList, categoriesList);
    }
}
