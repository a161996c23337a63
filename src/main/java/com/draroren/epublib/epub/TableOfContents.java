package com.draroren.epublib.epub;

import com.draroren.epublib.epub.objects.NavPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's table of contents read from the NCX navMap, flattened in document order.
 */
public class TableOfContents {
    /**
     * Parents and children sit in one list; each child follows its parent, as in NCX document
     * order.
     */
    private final ArrayList<NavPoint> navPoints = new ArrayList<>();

    public void add(final NavPoint navPoint) {
        navPoints.add(navPoint);
    }

    public List<NavPoint> getNavPoints() {
        return navPoints;
    }
}
