/*
 * Holds the views of one search-result row, looked up once at creation: the thumbnail, the lock
 * icon, and text views for the page, the occurrence count and the query.
 */
package br.com.draroren.contentpdf.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;

public class PDFSearchViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final ImageView lockImageView;
    public final AppCompatTextView pageNumberTextView;
    public final AppCompatTextView occurrencesTextView;
    public final AppCompatTextView queryTextView;

    /**
     * The page and lock_icon ids match those the chapter row uses, while the image id is specific
     * to the search layout; any id absent from the layout leaves its field null.
     */
    public PDFSearchViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.search_list_item_image);
        pageNumberTextView = itemView.findViewById(R.id.page);
        occurrencesTextView = itemView.findViewById(R.id.occurrences);
        queryTextView = itemView.findViewById(R.id.query);
        lockImageView = itemView.findViewById(R.id.lock_icon);
    }
}
