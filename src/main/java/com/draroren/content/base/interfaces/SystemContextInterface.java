/*
 * Declares a read-only view of the app's loaded state: the flavor, the current user, a last-update
 * timestamp, and lists of contents, levels, categories, featured items, in-app codes, sections and
 * authentication methods. Each type parameter fixes the concrete class of one of these, so an
 * implementation can return its own subclasses and callers can use them without casting.
 */
package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseAuthenticationMethods;
import com.draroren.content.base.base.BaseCategory;
import com.draroren.content.base.base.BaseFeatured;
import com.draroren.content.base.base.BaseFlavor;
import com.draroren.content.base.base.BaseInApp;
import com.draroren.content.base.base.BaseLevel;
import com.draroren.content.base.base.BaseSection;
import com.draroren.content.base.base.BaseUser;
import com.draroren.content.base.model.Content;

import java.util.List;

public interface SystemContextInterface<U extends BaseUser,
        C extends Content,
        F extends BaseFlavor,
        L extends BaseLevel,
        Cat extends BaseCategory,
        Fe extends BaseFeatured,
        I extends BaseInApp,
        S extends BaseSection,
        AM extends BaseAuthenticationMethods> {
    F getFlavor();

    U getUser();

    long getLastUpdate();

    List<C> getContentList();

    List<L> getLevelList();

    List<Cat> getCategoryList();

    List<Fe> getFeaturedList();

    List<I> getInAppCodesList();

    List<S> getSectionList();

    List<AM> getAuthenticationMethodsList();
}
