/*
 * Adds spacing below the last item of a RecyclerView and no extra offset elsewhere.
 */
package br.com.draroren.contentpdf.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PDFItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public PDFItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With 5 items, only adapter position 4 gets a bottom inset of space; every other item
        // gets a zero right offset.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = space;
        } else {
            outRect.right = 0;
        }
    }
}
