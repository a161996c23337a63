/*
 * Fills a page-thumbnail row from a ChapterModel and makes a tap return that page to the caller.
 * When the image path names an existing file, Picasso loads it cropped and the page-number label
 * is hidden. Otherwise a centred placeholder is shown with the page number visible. Unlocked rows
 * also dim while pressed.
 */
package br.com.draroren.contentpdf.adapters.binders;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import br.com.draroren.contentpdf.R;
import br.com.draroren.contentpdf.adapters.viewholders.ChapterViewHolder;
import br.com.draroren.contentpdf.model.ChapterModel;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ChapterViewHolderBinder {
    public static void bindData(Activity activity, ChapterViewHolder viewHolder, ChapterModel mediaProvider) {
        // A null path and a path to a missing file both end in the same placeholder branch.
        if (mediaProvider.getImage() != null) {
            if (new File(mediaProvider.getImage()).exists()) {
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The load is posted to the view's message queue, so it starts after this bind
                // call returns rather than inside it.
                viewHolder.imageView.post(() -> Picasso.get().load(new File(mediaProvider.getImage())).into(viewHolder.imageView));
                viewHolder.pageNumberTextView.setVisibility(View.GONE);
            } else {
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setImageResource(R.drawable.placeholder_pdf);
                viewHolder.pageNumberTextView.setVisibility(View.VISIBLE);
                viewHolder.pageNumberTextView.setText(String.valueOf(mediaProvider.getPageNumber()));
            }
        } else {
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.imageView.setImageResource(R.drawable.placeholder_pdf);
            viewHolder.pageNumberTextView.setVisibility(View.VISIBLE);
            viewHolder.pageNumberTextView.setText(String.valueOf(mediaProvider.getPageNumber()));
        }

        // Locked rows show the lock icon and get no touch-feedback listener.
        if (mediaProvider.isLocked()) {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.lockImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockImageView.setVisibility(View.GONE);
            // Pressing sets alpha to 0.4, and lifting or cancelling restores it to 1. Returning
            // false leaves the event unconsumed, so the click listener below still runs.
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

        // This reports the page number under PDF_PAGE_SELECTED with RESULT_OK and finishes the
        // activity; for example, tapping the row for page 12 hands 12 to the caller.
        viewHolder.itemView.setOnClickListener(view -> {
            Intent result = new Intent();
            result.putExtra("PDF_PAGE_SELECTED", mediaProvider.getPageNumber());
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        });
    }
}
