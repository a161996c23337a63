/*
 * Keeps manifest items in insertion order and also in a map keyed by ID, so lookup by ID is a
 * single hash lookup while lookup by href scans the list in order.
 */
package com.draroren.epublib.epub;

import java.util.ArrayList;
import java.util.HashMap;

public class Manifest {
    private ArrayList<ManifestItem> items;
    private HashMap<String, ManifestItem> index;

    public Manifest() {

        items = new ArrayList<ManifestItem>();
        index = new HashMap<String, ManifestItem>();
    }

    public void add(final ManifestItem item) {

        items.add(item);
        // A second item with the same ID stays in the list but replaces the earlier one in the
        // map.
        index.put(item.getID(), item);
    }

    public void clear() {

        items.clear();
    }

    public ManifestItem findById(final String id) {

        return index.get(id);
    }

    public ManifestItem findByResourceName(final String href) {

        // Returns the first item whose href matches. href must be non-null because equals is
        // called on it.
        for(int i = 0, max = items.size(); i < max; i++) {
            ManifestItem item = items.get(i);

            if(href.equals(item.getHref())) {
                return item;
            }
        }
        return null;
    }
}
