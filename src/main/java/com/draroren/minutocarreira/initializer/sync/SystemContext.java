/*
 * Immutable snapshot of the server's system context: last update time, flavor, sections, user,
 * contents, levels, categories, featured items, in-app items, brands, favourites and
 * authentication methods. It implements SystemContextInterface so that common sync code can read
 * the shared parts. The brand and favourite lists have getters outside that interface, which
 * SyncModel reaches by casting to this class. The constructor stores every list reference as
 * given, so a caller that later changes a list also changes this snapshot.
 */
package com.draroren.minutocarreira.initializer.sync;

import br.com.melrario.contextfeatured.model.Featured;
import br.com.draroren.contextcategories.model.Category;

import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.interfaces.SystemContextInterface;
import com.draroren.content.base.model.Content;
import com.draroren.contextgamification.model.Level;
import com.draroren.contextinapp.model.InAppItem;
import com.draroren.contextuserb2c.model.User;
import com.draroren.flavor.model.AuthenticationMethods;
import com.draroren.flavor.model.Flavor;
import com.draroren.flavor.model.Section;
import com.draroren.minutocarreira.authenticated.brand.Brand;
import com.draroren.minutocarreira.authenticated.favorite.Favorite;

import java.util.List;

public class SystemContext implements SystemContextInterface{

    private final long lastUpdate;
    private final Flavor flavor;
    private final List<Section> sectionList;
    private final User user;
    private final List<Content> contentList;
    private final List<Level> levelList;
    private final List<Category> categoryList;
    private final List<Featured> featuredList;
    private final List<InAppItem> inAppItemList;
    private final List<Brand> brandList;
    private final List<Favorite> favoriteList;
    private final List<AuthenticationMethods> authenticationMethodsList;

    /**
     * Takes twelve arguments in field order; nothing is checked, so null lists are stored and
     * returned as null.
     */
    public SystemContext(long lastUpdate, Flavor flavor, List<Section> sectionList, User user, List<Content> contentList, List<Level> levelList, List<Category> categoryList, List<Featured> featuredList, List<InAppItem> inAppItemList, List<Brand> brandList, List<Favorite> favoriteList, List<AuthenticationMethods> authenticationMethodsList) {
        this.lastUpdate = lastUpdate;
        this.flavor = flavor;
        this.sectionList = sectionList;
        this.user = user;
        this.contentList = contentList;
        this.levelList = levelList;
        this.categoryList = categoryList;
        this.featuredList = featuredList;
        this.inAppItemList = inAppItemList;
        this.brandList = brandList;
        this.favoriteList = favoriteList;
        this.authenticationMethodsList = authenticationMethodsList;
    }

    @Override
    public long getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public BaseUser getUser() {
        return this.user;
    }

    /**
     * Returns a raw List to match the interface, so callers get unchecked elements; the same holds
     * for the level and in-app lists.
     */
    @Override
    public List getContentList() {
        return this.contentList;
    }

    @Override
    public BaseFlavor getFlavor() {
        return this.flavor;
    }

    @Override
    public List getLevelList() {
        return this.levelList;
    }

    @Override
    public List<Category> getCategoryList() {
        return this.categoryList;
    }

    @Override
    public List<Featured> getFeaturedList() {
        return this.featuredList;
    }

    /**
     * Answers the interface's in-app codes request with the InAppItem list.
     */
    @Override
    public List getInAppCodesList() {
        return this.inAppItemList;
    }

    /**
     * Not part of SystemContextInterface; callers holding only the interface type must cast to
     * reach this and getFavoriteList().
     */
    public List<Brand> getBrandList() {
        return this.brandList;
    }

    public List<Favorite> getFavoriteList() {
        return this.favoriteList;
    }

    @Override
    public List<Section> getSectionList() {
        return this.sectionList;
    }

    @Override
    public List<AuthenticationMethods> getAuthenticationMethodsList() {
        return authenticationMethodsList;
    }
}
