/*
 * Node of a section tree. Children are held either as section objects or as a list of section ids,
 * depending on which constructor ran; the other list is left null, so callers must check which one
 * is set. The type parameter lets subclasses keep children of their own subclass type.
 */
package com.draroren.content.base.base;

import java.util.List;

/**
 * T is bounded by the raw BaseSection type, so any BaseSection subclass is accepted as a child
 * type.
 */
public class BaseSection<T extends BaseSection> {

    private final int id;
    private final String name;
    private final String icon;
    private final String action;
    private final String actionParam;
    private final int order;
    private final int badgeCounter;
    private final boolean root;
    /**
     * Set only by the id constructor; null when children are given as objects.
     */
    private final List<Integer> subSectionsIds;
    /**
     * Set only by the object constructor; null when children are given as ids. Both lists are
     * stored by reference, so later changes to the caller's list show through here.
     */
    private final List<T> subSections;

    /**
     * Object form: with root before the list, this overload is chosen, and subSectionsIds is left
     * null.
     */
    public BaseSection(int id, String name, String icon, String action, String actionParam, int order, int badgeCounter, boolean root, List<T> subSections) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.action = action;
        this.actionParam = actionParam;
        this.order = order;
        this.badgeCounter = badgeCounter;
        this.root = root;
        this.subSections = subSections;
        subSectionsIds = null;
    }

    /**
     * Id form: placing the list before root selects this overload, and subSections is left null.
     */
    public BaseSection(int id, String name, String icon, String action, String actionParam, int order, int badgeCounter, List<Integer> subSectionsIds, boolean root) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.action = action;
        this.actionParam = actionParam;
        this.order = order;
        this.badgeCounter = badgeCounter;
        this.root = root;
        this.subSectionsIds = subSectionsIds;
        this.subSections = null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public String getActionParam() {
        return actionParam;
    }

    public int getOrder() {
        return order;
    }

    public int getBadgeCounter() {
        return badgeCounter;
    }

    public boolean isRoot() {
        return root;
    }

    public List<Integer> getSubSectionsIds() {
        return subSectionsIds;
    }

    public List<T> getSubSections() {
        return subSections;
    }
}
