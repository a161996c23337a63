/*
 * Shows one filtered page of a shared list as a RecyclerView, with an empty-state view whose image
 * and HTML message come from the page's FilteredPage. The supplier, render, filter and decoration
 * are set through the chained save methods before the view exists; onCreateView inflates and looks
 * up the views, then onViewCreated fills the empty view and calls showList. showList takes the
 * full list from the supplier, keeps the items that pass the page's predicate, toggles the empty
 * view and hands the result to the render, which fills the RecyclerView. updateList reruns that
 * step when the owner's data changes.
 */
package com.draroren.minutocarreira.authenticated.sections;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.sections.functions.Render;
import com.draroren.minutocarreira.authenticated.sections.functions.Supplier;
import com.draroren.minutocarreira.utils.UiUtils;

import java.util.List;

public class ContentListingWithFilterFragment<T> extends Fragment {
    public static final String TARGET_EMPTY_MESSAGE = "emptyMessage";
    public static final String TARGET_EMPTY_IMAGE = "emptyImage";
    public RelativeLayout root;
    public RecyclerView list;
    public RelativeLayout empty;
    public AppCompatTextView emptyText;
    public ImageView placeholder;
    private Supplier<T> contentsSupplier;
    private Render<T> contentsRender;
    private FilteredPage<T> filter;
    private RecyclerView.ItemDecoration decoration;
    private boolean isDecorationInserted = false;
    /**
     * Returns a fragment with nothing configured; until the save methods are called, showList
     * finds no supplier and draws nothing.
     */
    public static ContentListingWithFilterFragment newInstance(){
        return new ContentListingWithFilterFragment<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_content_filtered_list, container, false);
        injectViews(rootView);
        // Each inflation gives a new RecyclerView without the decoration or scroll listener, so
        // the flag is reset to add them again.
        isDecorationInserted = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the views looked up in onCreateView, so it runs only once the view exists.
        init();
    }

    private void injectViews(View v) {
        this.list = v.findViewById(R.id.list);
        this.empty = v.findViewById(R.id.empty);
        this.placeholder = v.findViewById(R.id.placeholder);
        this.emptyText = v.findViewById(R.id.empty_text);
        this.root = v.findViewById(R.id.root);
    }

    public void init() {
        setupEmptyView();
        showList();
    }

    protected void showList() {
        // Before the view is created, list is null and the call does nothing; onViewCreated loads
        // the page later. The supplier is queried twice per call, once here and once for
        // filtering.
        if(this.list!=null && this.contentsSupplier!=null && this.contentsSupplier.get()!=null) {
            List<T> filteredList = filter.filter(this.contentsSupplier.get());

            // The empty view is shown when the filtered list is null or has no items, and hidden
            // otherwise.
            this.empty.setVisibility(filteredList!=null && !filteredList.isEmpty()
                    ? View.GONE
                    : View.VISIBLE);
            // The flag keeps the decoration, scroll listener and fade-in to one time per inflated
            // view, since showList runs on every updateList.
            if(decoration!=null && !isDecorationInserted) {
                this.list.addItemDecoration(decoration);
                isDecorationInserted = true;
                this.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        UiUtils.setEdgeColor(list, ContextInfo.getInstance().getFlavorManager().getPrimaryColor());
                    }
                });
                // Fades the list in from alpha 0 to 1 over 500 ms, only on the first fill of this
                // view.
                ObjectAnimator.ofFloat(this.list, View.ALPHA, 0f, 1f).
                        setDuration(500).
                        start();
            }
            // The render gets the filtered items, the RecyclerView to fill and the page that
            // produced them.
            this.contentsRender.doIt(filteredList, this.list
                    ,filter);
        }
    }

    protected void setupEmptyView() {
        // If the filter is still null or a resource fails, the exception is swallowed and the
        // views keep what the layout gave them.
        try{
            this.placeholder.setImageResource(filter.emptyImage);
            this.emptyText.setText(Html.fromHtml(filter.emptyMsg));
        }catch (Exception ex){}
    }

    /**
     * Package-private chained setters; each returns this so the pager adapter can configure a
     * fragment in one expression.
     */
    ContentListingWithFilterFragment<T> saveSupplier(Supplier<T> supplier) {
        this.contentsSupplier = supplier;
        return this;
    }

    ContentListingWithFilterFragment<T> saveRender(Render<T> render) {
        this.contentsRender = render;
        return this;
    }

    ContentListingWithFilterFragment<T> saveFilter(FilteredPage<T> filter) {
        this.filter = filter;
        return this;
    }

    ContentListingWithFilterFragment<T> saveDecoration(RecyclerView.ItemDecoration decoration) {
        this.decoration = decoration;
        return this;
    }

    /**
     * Public entry for a refresh; it redoes filtering and rendering but not the empty view's image
     * and text.
     */
    public void updateList() {
        showList();
    }
}
