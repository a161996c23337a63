/*
 * Sort options for featured items. Each option pairs a string resource for its label with a
 * comparator over FeaturedItem and a numeric sort id. toString(Context) resolves the label text.
 * MOST_READ and NAME compare normalized subtitle or title when both items have one, and return 1
 * if the comparison throws.
 */
package com.draroren.minutocarreira.authenticated.sections.listing.categoriesdetails;

import android.content.Context;

import br.com.melrario.contextfeatured.model.FeaturedItem;

import com.draroren.minutocarreira.R;

import java.util.Comparator;

public enum CATEGORIES_LIST_SORT {

    /**
     * RECENT's comparator returns 1 for every pair of items.
     */
    RECENT(R.string.sort_option_recents, (arg0, arg1) -> {
        return 1;
    }, 1),
    MOST_READ(R.string.sort_option_most_read, (o1, o2) -> {
        try {
            // An item with a null subtitle sorts after an item with a subtitle; two null
            // subtitles are equal.
            if (o1.getSubTitle() == null) {
                return o2.getSubTitle() == null ? 0 : 1;
            } else if (o2.getSubTitle() == null) {
                return -1;
            } else {
                return o1.getNormalizedSubTitle().compareTo(o2.getNormalizedSubTitle());
            }
        } catch (Exception ignored) {
            return 1;
        }

    }, 3),
    NAME(R.string.sort_option_name, (o1, o2) -> {
        try {
            if (o1.getTitle() == null) {
                return 1;
            } else if (o2.getTitle() == null) {
                return 0;
            } else {
                return o1.getNormalizedTitle().compareTo(o2.getNormalizedTitle());
            }
        } catch (Exception ignored) {
            return 1;
        }
    }, 2);

    private final int nameResource;
    private final Comparator<FeaturedItem> featuredItemComparator;
    /**
     * Sort ids do not follow declaration order: RECENT is 1, NAME is 2 and MOST_READ is 3.
     */
    private final int sortId;

    CATEGORIES_LIST_SORT(int nameResource, Comparator<FeaturedItem> featuredItemComparator, int sortId) {
        this.nameResource = nameResource;
        this.featuredItemComparator = featuredItemComparator;
        this.sortId = sortId;
    }


    public String toString(Context context) {
        return context.getString(nameResource);
    }

    public int getSortId() {
        return sortId;
    }

    public Comparator<FeaturedItem> getFeaturedItemComparator() {
        return featuredItemComparator;
    }

}
