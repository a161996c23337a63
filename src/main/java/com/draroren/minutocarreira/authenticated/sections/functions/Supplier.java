/*
 * Gives the full, unfiltered list; when it returns null the fragment draws nothing.
 */
package com.draroren.minutocarreira.authenticated.sections.functions;

import java.util.List;

public interface Supplier<T> {
    List<T> get();
}
