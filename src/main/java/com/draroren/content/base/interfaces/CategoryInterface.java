package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseCategory;

import java.util.List;

/**
 * Content categories received by sync; T is the app's category subtype.
 */
public interface CategoryInterface<T extends BaseCategory> {

    /**
     * Replaces the stored categories; null leaves them untouched.
     */
    void setCategories(List<T> categories);

    /**
     * The stored categories, as the last non-null setCategories left them.
     */
    List<T> getCategories();

    /**
     * The category with the given id, or null.
     */
    T getCategory(int id);

    void clearDatabase();
}
