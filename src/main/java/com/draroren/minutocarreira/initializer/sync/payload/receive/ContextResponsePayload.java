/*
 * Holds the whole context reply of the sync step, one field per top-level key: company settings
 * under "flavour", the user, sections, user contents, categories, featured lists, in-app codes,
 * brands and favorites. Each get...List() method walks its payload list and calls toObject() on
 * every entry, returning a new model list, or null when the key was absent, so callers tell absent
 * from empty by null. Calls are independent and can go in any order; nothing is cached, so each
 * call builds new model objects. getUser() swallows conversion errors, and getContentList() drops
 * entries it cannot convert.
 */
package com.draroren.minutocarreira.initializer.sync.payload.receive;

import android.util.Log;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.draroren.contextcategories.model.Category;

import com.google.gson.annotations.SerializedName;
import com.draroren.content.base.model.Content;
import com.draroren.contextgamification.model.Level;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;
import com.draroren.minutocarreira.initializer.sync.Company;

import java.util.ArrayList;
import java.util.List;

public class ContextResponsePayload {

    /**
     * The JSON key is "flavour", yet the payload is the company block that also carries the levels
     * used by getLevelList().
     */
    @SerializedName("flavour")
    private final CompanyResponsePayload companyResponsePayload;

    /**
     * Converted only through getUser(); getUserResponsePayload() gives the raw payload.
     */
    @SerializedName("user")
    private final UserResponsePayload userResponsePayload;

    @SerializedName("sections")
    private final List<SectionResponsePayload> sectionResponsePayloadList;

    /**
     * The JSON key is "userContents"; getContentList() turns these into Content models and skips
     * entries that fail.
     */
    @SerializedName("userContents")
    private final List<UserContentResponsePayload> userContentResponsePayloadList;

    @SerializedName("categories")
    private final List<CategoryResponsePayload> categoriesResponsePayloadList;

    @SerializedName("featured")
    private final List<FeaturedResponsePayload> featuredResponsePayloadList;

    /**
     * The JSON key is "inAppPurchaseCodes"; each entry becomes an InAppItem in getInAppItemList().
     */
    @SerializedName("inAppPurchaseCodes")
    private final List<InAppItemResponsePayload> inAppItemResponsePayloadList;

    @SerializedName("brands")
    private final List<BrandResponsePayload> brandResponsePayloadList;

    @SerializedName("favorites")
    private final List<FavoriteResponsePayload> favoriteResponsePayloadList;


    public ContextResponsePayload(final CompanyResponsePayload companyResponsePayload, final UserResponsePayload userResponsePayload, final List<SectionResponsePayload> sectionResponsePayloadList, final List<UserContentResponsePayload> userContentResponsePayloadList, final List<CategoryResponsePayload> categoriesResponsePayloadList, final List<FeaturedResponsePayload> featuredResponsePayloadList, final List<InAppItemResponsePayload> inAppItemResponsePayloadList, final List<BrandResponsePayload> brandResponsePayloadList, final List<FavoriteResponsePayload> favoriteResponsePayloadList) {
        this.companyResponsePayload = companyResponsePayload;
        this.userResponsePayload = userResponsePayload;
        this.sectionResponsePayloadList = sectionResponsePayloadList;
        this.userContentResponsePayloadList = userContentResponsePayloadList;
        this.categoriesResponsePayloadList = categoriesResponsePayloadList;
        this.featuredResponsePayloadList = featuredResponsePayloadList;
        this.inAppItemResponsePayloadList = inAppItemResponsePayloadList;
        this.brandResponsePayloadList = brandResponsePayloadList;
        this.favoriteResponsePayloadList = favoriteResponsePayloadList;
    }

    public CompanyResponsePayload getCompanyResponsePayload() {
        return companyResponsePayload;
    }

    /**
     * Converts the company block through CompanyResponsePayload.toObject(), so levels and
     * authentication methods are not part of the result.
     */
    public Company getCompany() {
        if (companyResponsePayload != null) {
            return companyResponsePayload.toObject();
        } else {
            return null;
        }
    }

    public UserResponsePayload getUserResponsePayload() {
        return userResponsePayload;
    }

    /**
     * Passes loginProvider first and urlProfile second to UserResponsePayload.toObject(), the
     * reverse of this method's parameter order. Any exception during conversion is caught and
     * ignored, so null means no "user" key, a failed conversion or a null result from toObject().
     */
    public User getUser(final String urlProfile,
                        final String loginProvider) {
        try {
            if (userResponsePayload != null) {
                return userResponsePayload.toObject(loginProvider, urlProfile);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public List<SectionResponsePayload> getSectionResponsePayloadList() {
        return sectionResponsePayloadList;
    }

    public List<UserContentResponsePayload> getUserContentResponsePayloadList() {
        return userContentResponsePayloadList;
    }

    public List<CategoryResponsePayload> getCategoriesResponsePayloadList() {
        return categoriesResponsePayloadList;
    }

    public List<FeaturedResponsePayload> getFeaturedResponsePayloadList() {
        return featuredResponsePayloadList;
    }

    public List<InAppItemResponsePayload> getInAppItemResponsePayloadList() {
        return inAppItemResponsePayloadList;
    }

    /**
     * Entries whose toObject() returns null are logged with their id and type and left out, so the
     * list can be shorter than the payload list: five entries with one unconvertible give four
     * contents.
     */
    public List<Content> getContentList() {
        List<Content> contentList = null;
        if (userContentResponsePayloadList != null) {
            contentList = new ArrayList<>();
            for (UserContentResponsePayload userContent : userContentResponsePayloadList) {
                final Content content = userContent.toObject();
                if (content == null) {
                    Log.e("TAG", "OPS, PROBLEM FOUND -> " + userContent.getId() + ": " + userContent.getType());
                } else {
                    contentList.add(content);
                }
            }
        }

        return contentList;
    }

    /**
     * Walks company, then its gamification block, then the level list, and returns null if any of
     * the three is missing; each level is converted in server order.
     */
    public List<Level> getLevelList() {
        List<Level> levelList = null;

        if (companyResponsePayload != null && companyResponsePayload.getLevelsResponsePayload() != null && companyResponsePayload.getLevelsResponsePayload().getLevelResponsePayload() != null) {
            levelList = new ArrayList<>();
            for (LevelResponsePayload levelResponsePayload : companyResponsePayload.getLevelsResponsePayload().getLevelResponsePayload()) {
                levelList.add(levelResponsePayload.toObject());
            }
        }

        return levelList;
    }

    /**
     * Like the other list getters: null when "sections" was absent, otherwise one Section per
     * entry in the same order, with no filtering.
     */
    public List<Section> getSectionList() {
        List<Section> sectionList = null;

        if (sectionResponsePayloadList != null) {
            sectionList = new ArrayList<>();
            for (SectionResponsePayload sectionResponsePayload : sectionResponsePayloadList) {
                sectionList.add(sectionResponsePayload.toObject());
            }
        }

        return sectionList;
    }

    /**
     * Category payloads come from the "categories" key; an empty array gives an empty list, not
     * null.
     */
    public List<Category> getCategoryList() {
        List<Category> categoryList = null;

        if (categoriesResponsePayloadList != null) {
            categoryList = new ArrayList<>();
            for (CategoryResponsePayload categoryResponsePayload : categoriesResponsePayloadList) {
                categoryList.add(categoryResponsePayload.toObject());
            }
        }

        return categoryList;
    }

    /**
     * Each entry becomes one Featured; unlike getContentList(), a null result from toObject()
     * would be added as is.
     */
    public List<Featured> getFeaturedList() {
        List<Featured> featuredList = null;

        if (featuredResponsePayloadList != null) {
            featuredList = new ArrayList<>();
            for (FeaturedResponsePayload featuredResponsePayload : featuredResponsePayloadList) {
                featuredList.add(featuredResponsePayload.toObject());
            }
        }

        return featuredList;
    }

    public List<InAppItem> getInAppItemList() {
        List<InAppItem> inAppItemList = null;

        if (inAppItemResponsePayloadList != null) {
            inAppItemList = new ArrayList<>();
            for (InAppItemResponsePayload inAppItemResponsePayload : inAppItemResponsePayloadList) {
                inAppItemList.add(inAppItemResponsePayload.toObject());
            }
        }

        return inAppItemList;
    }

    /**
     * Brand payloads come from the "brands" key and are converted one to one in order.
     */
    public List<Brand> getBrandList() {
        List<Brand> brandList = null;

        if (brandResponsePayloadList != null) {
            brandList = new ArrayList<>();
            for (BrandResponsePayload brandResponsePayload : brandResponsePayloadList) {
                brandList.add(brandResponsePayload.toObject());
            }
        }

        return brandList;
    }

    /**
     * Favorites follow the same rule: null for an absent key, else one Favorite per entry with no
     * filtering of null results.
     */
    public List<Favorite> getFavoriteList() {
        List<Favorite> favoriteList = null;

        if (favoriteResponsePayloadList != null) {
            favoriteList = new ArrayList<>();
            for (FavoriteResponsePayload favoriteResponsePayload : favoriteResponsePayloadList) {
                favoriteList.add(favoriteResponsePayload.toObject());
            }
        }

        return favoriteList;
    }
}
