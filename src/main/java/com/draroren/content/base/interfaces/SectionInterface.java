/*
 * Declares access to sections: a bulk setter, lookups as an Observable, as a list, by id, as root
 * sections or by action, per-section badge counts with one overall counter, and deletion by id.
 */
package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseSection;

import java.util.List;

import rx.Observable;

public interface SectionInterface<T extends BaseSection> {
    void setSections(List<T> sections);

    Observable<List<T>> getSectionsObservable();

    List<T> getSections();

    T getSection(int sectionId);

    void updateBadgeCounter(int sectionId, int count);

    int getBadgeCounter();

    List<T> getRootSections();

    List<T> getSectionsByAction(String action);

    boolean deleteSection(int sectionId);
}
