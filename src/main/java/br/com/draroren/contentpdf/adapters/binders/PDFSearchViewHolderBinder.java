/*
 * Fills a search-result row with the page thumbnail, the page where the query was found, how many
 * times it was found and the query text. The thumbnail follows the same rule as chapter rows: the
 * file is loaded with Picasso when it exists, and a placeholder is shown otherwise. Here, though,
 * the page label stays visible in both cases. Unlike the chapter binder, the tap action is
 * supplied by the caller.
 */
package br.com.draroren.contentpdf.adapters.binders;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.viewholders.PDFSearchViewHolder;
import br.com.draroren.contentpdf.model.SearchPDFModel;

import com.squareup.picasso.Picasso;

import java.io.File;

public class PDFSearchViewHolderBinder {
    public static void bindData(Activity activity, PDFSearchViewHolder viewHolder, SearchPDFModel mediaProvider, View.OnClickListener clickListener) {
        // Null paths and missing-file paths both fall back to the placeholder.
        if (mediaProvider.getImage() != null) {
            if (new File(mediaProvider.getImage()).exists()) {
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Posting defers the Picasso load until after this bind call returns.
                viewHolder.imageView.post(() -> Picasso.get().load(new File(mediaProvider.getImage())).into(viewHolder.imageView));
            } else {
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setImageResource(R.drawable.placeholder_pdf);
            }
        } else {
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.imageView.setImageResource(R.drawable.placeholder_pdf);
        }

        viewHolder.pageNumberTextView.setText(activity.getString(R.string.pdf_page_found, mediaProvider.getPageNumber()));

        // Exactly one hit selects the singular string; any other count, including 0, fills the
        // plural string with the number, so 3 gives the three-item wording.
        if (mediaProvider.getOccurrences() == 1) {
            viewHolder.occurrencesTextView.setText(activity.getString(R.string.pdf_page_one_item_found));
        } else {
            viewHolder.occurrencesTextView.setText(activity.getString(R.string.pdf_page_items_found, mediaProvider.getOccurrences()));
        }

        viewHolder.queryTextView.setText(mediaProvider.getQuery());

        if (mediaProvider.isLocked()) {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.lockImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockImageView.setVisibility(View.GONE);
            // The row dims to 0.4 on press and returns to 1 on release or cancel; returning false
            // lets the click still be delivered.
            viewHolder.itemView.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.itemView.setAlpha(0.4f);
                        viewHolder.itemView.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        viewHolder.itemView.setAlpha(1);
                        viewHolder.itemView.invalidate();
                        break;
                }
                return false;
            });
        }
        // The caller's listener is set here after the lock branch, replacing whatever listener was
        // set before.
        viewHolder.itemView.setOnClickListener(clickListener);
    }
}
