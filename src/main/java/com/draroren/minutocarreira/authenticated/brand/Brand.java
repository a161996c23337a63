package com.draroren.minutocarreira.authenticated.brand;

import java.util.List;

/**
 * A brand (publisher of periodicals) with the ids of the sections and categories it appears in.
 * The id lists are held as given and may be null.
 */
public class Brand {

    private final int id;
    private final String name;
    private final String description;
    private final String image;
    /**
     * Sort key when listing brands.
     */
    private final int order;
    /**
     * The lists are stored as passed, without copying, so changes made by the caller show through
     * this brand.
     */
    private final List<Integer> sectionList;
    private final List<Integer> categoriesList;

    public Brand(int id, String name, String description, String image, int order, List<Integer> sectionList, List<Integer> categoriesList) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.order = order;
        this.sectionList = sectionList;
        this.categoriesList = categoriesList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the stored list itself, possibly null. Callers should check for null before
     * iterating.
     */
    public List<Integer> getSectionList() {
        return sectionList;
    }

    public List<Integer> getCategoriesList() {
        return categoriesList;
    }
}
