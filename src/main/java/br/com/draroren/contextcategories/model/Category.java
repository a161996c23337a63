package br.com.draroren.contextcategories.model;

import com.draroren.content.base.base.BaseCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A content category. Root categories are the ones listed on their own; sub-categories hang from a
 * root one and show as its tabs. sectionList holds the ids of the sections it belongs to.
 */
public class Category extends BaseCategory {

    private final int id;
    private final String name;
    private final String description;
    private final String image;
    private final int order;
    private final boolean root;
    private final List<Integer> sectionList;
    private final List<Category> subCategories;

    /**
     * The lists are kept as passed, not copied, so later changes made by the caller show through
     * the getters.
     */
    public Category(int id, String name, String description, String image, int order, boolean root,
                    List<Integer> sectionList, List<Category> subCategories) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.order = order;
        this.root = root;
        this.sectionList = sectionList;
        this.subCategories = subCategories;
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

    public boolean isRoot() {
        return root;
    }

    /**
     * Unlike getSubCategories, this may return null when the category was built with a null list.
     */
    public List<Integer> getSectionList() {
        return sectionList;
    }

    /**
     * Never null: a category without sub-categories gives a new empty list, which callers may
     * change.
     */
    public List<Category> getSubCategories() {
        return subCategories != null ? subCategories : new ArrayList<>();
    }

    /**
     * Categories are equal when their ids are, so a tab built for a category matches it.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the id counts, so two versions of a category with different names or children are
        // equal.
        return obj instanceof Category && ((Category) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only the id.
        return id;
    }
}
