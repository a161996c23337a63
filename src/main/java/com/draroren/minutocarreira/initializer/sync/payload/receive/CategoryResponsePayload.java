/*
 * Converts one category from the sync response, together with its whole subtree, into the app's
 * Category model. toObject works depth first: each child payload builds its own Category before
 * the parent's Category is created, so the result keeps the nesting of the JSON. For example, a
 * root with two children that each hold one grandchild becomes three levels of Category objects.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import br.com.draroren.contextcategories.model.Category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped category; root marks the ones listed on their own, and sub-categories come nested
 * as full categories.
 */
public class CategoryResponsePayload {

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

    @SerializedName("root")
    private final boolean root;

    @SerializedName("sections")
    private final List<Integer> sectionList;

    /**
     * Each entry is a full category payload with its own subCategories, so nesting can go as deep
     * as the JSON does.
     */
    @SerializedName("subCategories")
    private final List<CategoryResponsePayload> subCategoryList;

    public CategoryResponsePayload(int id, String name, String description, String image, int order, boolean root, List<Integer> sectionList, List<CategoryResponsePayload> subCategoryList) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.order = order;
        this.root = root;
        this.sectionList = sectionList;
        this.subCategoryList = subCategoryList;
    }

    /**
     * Sub-categories are converted recursively; absent ones give null.
     */
    public Category toObject() {
        List<Category> subCategories = null;
        // An absent key leaves subCategories null, while an empty JSON array gives an empty list.
        if (subCategoryList != null) {
            subCategories = new ArrayList<>();
            for (CategoryResponsePayload subCategory : subCategoryList) {
                // The children keep the order in which they were received.
                subCategories.add(subCategory.toObject());
            }
        }
        return new Category(id, name, description, image, order, root, sectionList, subCategories);
    }
}
