/*
 * Describes one tab of a filtered listing: its title, a name, the predicate that picks items, and
 * the image and HTML message shown when no item passes.
 */
package com.draroren.minutocarreira.authenticated.sections;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

import java.util.List;

public class FilteredPage<T> {
    public final String title;
    public final String name;
    public final int emptyImage;
    public final String emptyMsg;
    public final Predicate<T> filter;

    public FilteredPage(String title, String name, Predicate<T> filter, int emptyImage, String emptyMsg) {
        this.title = title;
        this.name = name;
        this.filter = filter;
        this.emptyImage = emptyImage;
        this.emptyMsg = emptyMsg;
    }

    public List<T> filter(List<T> items) {
        // Returns a new list with the passing items in their source order; an empty input gives an
        // empty result.
        return Stream.of(items).filter(this.filter).collect(Collectors.toList());
    }

    /** A filter written as isValid; it is the Predicate that FilteredPage takes. */
    public interface CheckerValue<T> extends Predicate<T> {
        boolean isValid(T value);

        @Override
        default boolean test(T value) { return isValid(value); }
    }
}
