/*
 * Callback that puts an already filtered list into a RecyclerView, and also receives the page that
 * produced the list.
 */
package com.draroren.minutocarreira.authenticated.sections.functions;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.minutocarreira.authenticated.sections.FilteredPage;

import java.util.List;

public interface Render<T> {
    void doIt(List<T> result, RecyclerView recyclerView, FilteredPage filter);
}
