/*
 * Immutable holder for one shop content entry: the constructor sets every field once, and the
 * class exposes only getters.
 */
package com.draroren.minutocarreira.authenticated.shop;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import java.util.List;

public class ContentShop {

    private final CONTENT_ACTION_TYPE action;
    private final String actionParams;
    private final List<FeaturedItem> featuredItemList;
    private final List<String> authorsList;
    private final List<String> publishersList;
    private final String image;
    private final int taskReferenceId;
    private final String name;
    private final String description;
    private final List<Integer> categoriesList;
    private final Review review;
    private final int contents;
    /**
     * Boxed, so it holds null when the caller passes no size; unboxing it into an int would then
     * throw.
     */
    private final Integer size;
    private final int brand;

    /**
     * Parameter order differs from field order. action, actionParams and the three lists come
     * after contents, and brand comes before size at the end, so positional calls must follow this
     * signature. List references are stored as passed, without copying, so later changes by the
     * caller show through the getters.
     */
    public ContentShop(int taskReferenceId, String name, String description, String image, List<Integer> categoriesList,
                       Review review, int contents, CONTENT_ACTION_TYPE action, String actionParams,
                       List<FeaturedItem> featuredItemList, List<String> authorsList, List<String> publishersList, int brand,
                       Integer size) {
        this.taskReferenceId = taskReferenceId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.categoriesList = categoriesList;
        this.review = review;
        this.contents = contents;
        this.action = action;
        this.actionParams = actionParams;
        this.featuredItemList = featuredItemList;
        this.authorsList = authorsList;
        this.publishersList = publishersList;
        this.brand = brand;
        this.size = size;
    }

    public int getTaskReferenceId() {
        return taskReferenceId;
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

    public List<Integer> getCategoriesList() {
        return categoriesList;
    }

    public Review getReview() {
        return review;
    }

    public int getContents() {
        return contents;
    }

    public CONTENT_ACTION_TYPE getAction() {
        return action;
    }

    public List<String> getPublishersList() {
        return publishersList;
    }

    public List<String> getAuthorsList() {
        return authorsList;
    }

    public String getActionParams() {
        return actionParams;
    }

    public List<FeaturedItem> getFeaturedItemList() {
        return featuredItemList;
    }

    public int getBrand() {
        return brand;
    }

    /**
     * May return null, so callers that unbox it need a null check.
     */
    public Integer getSize() {
        return size;
    }
}
