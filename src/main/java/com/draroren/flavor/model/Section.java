/*
 * A section whose identity is its id alone, with one constructor taking its children as ids and
 * another taking them as Section objects.
 */
package com.draroren.flavor.model;

import com.draroren.content.base.base.BaseSection;

import java.util.List;

public class Section extends BaseSection {

    public Section(int id, String name, String image, String action, String actionParam, int order, int badgeCounter, boolean root, List<Integer> subSectionsIds) {
        super(id, name, image, action, actionParam, order, badgeCounter, subSectionsIds, root);
    }

    public Section(int id, String name, String image, String action, String actionParam, int order, int badgeCounter, List<Section> subSections, boolean root) {
        super(id, name, image, action, actionParam, order,badgeCounter, root, subSections);
    }

    /**
     * Two sections with the same id are equal whatever their other fields hold.
     * SectionManager.setSections relies on this in contains, indexOf and remove.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Section)) return false;
        return this.getId() == ((Section)obj).getId();
    }
}
