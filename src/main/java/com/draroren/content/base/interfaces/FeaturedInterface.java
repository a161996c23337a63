package com.draroren.content.base.interfaces;

import com.draroren.content.base.base.BaseFeatured;

import java.util.List;

import rx.Observable;

/**
 * Featured blocks (banners, card rows) received by sync; T is the app's featured subtype. The
 * observables emit the current list and again after every change.
 */
public interface FeaturedInterface<T extends BaseFeatured> {

    T getFeatured(int id);

    /**
     * Replaces the stored list; null leaves it untouched.
     */
    void setFeaturedList(List<T> featuredList);

    List<T> getFeaturedList();

    Observable<List<T>> getFeaturedListObservable();

    /**
     * Only the featured blocks of that section; the observable form below emits them again after
     * every change.
     */
    List<T> getFeaturedListFromSection(int sectionId);

    Observable<List<T>> getFeaturedListObservableFromSection(int sectionId);

    void clearDatabase();
}
