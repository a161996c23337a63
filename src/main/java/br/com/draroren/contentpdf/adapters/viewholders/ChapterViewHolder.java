/*
 * Holds the thumbnail, lock icon and page label of a chapter or bookmark row, looked up once when
 * the row view is created so the binders can reuse them.
 */
package br.com.draroren.contentpdf.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.draroren.contentpdf.R;

public class ChapterViewHolder extends RecyclerView.ViewHolder {
    public final ImageView lockImageView;
    public final ImageView imageView;
    public final AppCompatTextView pageNumberTextView;

    /**
     * The inflated layout needs chapter_list_item_image, page and lock_icon ids, or the matching
     * field stays null.
     */
    public ChapterViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.chapter_list_item_image);
        pageNumberTextView = itemView.findViewById(R.id.page);
        lockImageView = itemView.findViewById(R.id.lock_icon);
    }
}
