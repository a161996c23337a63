/*
 * Lists PDF search hits and, when one is tapped, ends the hosting activity with a result carrying
 * the hit's page, its query and the whole hit list. Binding goes to PDFSearchViewHolderBinder,
 * which receives the click listener built here.
 */
package br.com.draroren.contentpdf.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.binders.PDFSearchViewHolderBinder;
import br.com.draroren.contentpdf.adapters.viewholders.PDFSearchViewHolder;
import br.com.draroren.contentpdf.model.SearchPDFModel;

import java.util.ArrayList;
import java.util.List;

public class PDFSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Must be an ArrayList by the time a row is clicked, because it is cast to one for the result
     * extra; the first constructor always creates one.
     */
    private List<SearchPDFModel> items;

    public PDFSearchListAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        setHasStableIds(true);
    }

    public PDFSearchListAdapter(Activity activity, List<SearchPDFModel> items) {
        this.activity = activity;
        this.items = items;
        setHasStableIds(true);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @SuppressWarnings("WeakerAccess")
    public SearchPDFModel getItem(final int index) {
        return items.get(index);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new PDFSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // position is captured when the row is bound and the item is looked up again at click
        // time, so a refresh in between can change which hit is returned.
        View.OnClickListener onClick = view -> {
            Intent intent = new Intent();
            intent.putExtra("PDF_PAGE_SELECTED", getItem(position).getPageNumber());
            intent.putExtra("PDF_QUERY_SEARCH", getItem(position).getQuery());
            intent.putExtra("PDF_PREVIOUS_RESULT", (ArrayList<SearchPDFModel>) items);
            // RESULT_OK followed by finish hands these extras back to whichever activity started
            // this one for a result.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        };
        PDFSearchViewHolderBinder.bindData(activity, (PDFSearchViewHolder) holder, getItem(position), onClick);
    }

    /**
     * Ids are page numbers, so two hits on one page would share an id under stable ids.
     */
    @Override
    public long getItemId(final int position) {
        return items.get(position).getPageNumber();
    }

    public void refresh(List<SearchPDFModel> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }


}
